/*
 * Keeps a stack of path levels and renders it as a JSONPath-style string that starts with "$".
 * Each level pairs an entry in values with a slot in indices: -1 means no index, -2 marks a key
 * set by pushValue, and other values are indices that buildPath renders. push adds a level, and
 * pushValue adds a key level or replaces the key already on top. pop removes one level, or a key
 * level together with the level under it.
 */
package app.jsonpath

import fh.f_2
import fh.n_2

public class JsonPathBuilder {
    private var values: Array<Any?> = arrayOfNulls<Any>(8)
    private var indices: IntArray = IntArray(8) { -1 }
    private var top: Int = -1

    private fun grow() {
        // This runs when top has just reached the capacity, so doubling top doubles the arrays (8
        // becomes 16); the new index slots start at -1.
        val newSize = top * 2
        values = values.copyOf(newSize = newSize)
        indices = IntArray(newSize) { if (it < indices.size) indices[it] else -1 }
    }

    fun buildPath(): String {
        val str: StringBuilder = StringBuilder()
        str.append("$")

        // Example: push of an f_2 whose kind is n_2.b_2.a, then setIndex(2), then
        // pushValue("name") renders "$[2]['name']".
        for (i in 0..top) {
            var item = values[i]
            if (item is f_2) {
                if (item.kind == n_2.b_2.a) {
                    if (indices[i] != -1) {
                        str.append("[")
                        str.append(indices[i])
                        str.append("]")
                    }
                } else {
                    val idx = indices[i]
                    if (idx >= 0) {
                        str.append(".")
                        item = item.e(idx)
                        str.append(item)
                    }
                }
            } else if (item === Sentinel.EMPTY) {
                continue
            } else {
                str.append("[")
                str.append("'")
                str.append(item)
                str.append("'")
                str.append("]")
            }
        }
        return str.toString()
    }

    fun pop() {
        if (indices[top] == -2) {
            indices[top] = -1
            top--
        }
        if (top != -1) {
            top--
        }
    }

    fun push(sd: f_2) {
        val top = top + 1
        this.top = top
        if (top == values.size) {
            grow()
        }
        values[top] = sd
    }

    fun markEmpty() {
        if (indices[top] == -2) {
            values[top] = Sentinel.EMPTY
        }
    }

    fun pushValue(value: Any?) {
        if (indices[top] != -2) {
            val top = top + 1
            this.top = top
            if (top == values.size) {
                grow()
            }
        }
        values[top] = value
        indices[top] = -2
    }

    fun setIndex(value: Int) {
        indices[top] = value
    }

    public override fun toString(): String {
        return buildPath()
    }

    private class Sentinel private constructor() {
        companion object {
            val EMPTY = Sentinel()
        }
    }
}
