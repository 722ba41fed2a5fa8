package evvonia

import expandablemodel.ExpandableItem

/**
 * A category header whose children are its cases. isExpandable returns false, yet the header
 * holder still toggles expansion when it is clicked.
 */
class ParentRow(val parentItem: EvvoNiaParentItem) : EvvoNiaVisitable(), ExpandableItem<EvvoNiaVisitable> {
    override fun getCases(): List<EvvoNiaVisitable> {
        return parentItem.cases
    }

    override fun isExpandable(): Boolean {
        return false
    }

    override fun getViewType(evvoNiaTypeFactory: EvvoNiaAdapter.ViewHolderFactory): Int {
        return evvoNiaTypeFactory.getParentViewType(parentItem)
    }
}
