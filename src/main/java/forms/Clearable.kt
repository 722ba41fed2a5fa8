package forms

/**
 * A form field whose value can be cleared.
 */
interface Clearable {
    /**
     * Clears the value in this field.
     */
    fun clear()
}
