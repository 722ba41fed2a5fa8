package evvonia

import com.bignerdranch.expandablerecyclerview.model.Parent

/**
 * A category header whose children are its cases. isInitiallyExpanded returns false, yet the header
 * holder still toggles expansion when it is clicked.
 */
class ParentRow(val parentItem: EvvoNiaParentItem) : EvvoNiaVisitable(), Parent<EvvoNiaVisitable> {
    override fun getChildList(): List<EvvoNiaVisitable> {
        return parentItem.cases
    }

    override fun isInitiallyExpanded(): Boolean {
        return false
    }

    override fun getViewType(evvoNiaTypeFactory: EvvoNiaAdapter.ViewHolderFactory): Int {
        return evvoNiaTypeFactory.getParentViewType(parentItem)
    }
}
