/*
 * Mutable state of one category header; updateCases replaces its cases and casesCount in place.
 */
package evvonia

data class EvvoNiaParentItem(val titleId: Int,
                               var cases: List<EvvoNiaVisitable>,
                               val category: EvvoNiaCategory,
                               var casesCount: Int,
                               var isExpanded: Boolean = false)
