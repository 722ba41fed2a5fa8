/*
 * Child row whose view type comes from the factory's others-child lookup for its item.
 */
package evvonia

class OthersChildRow(val item: OthersChildItem) : EvvoNiaVisitable() {
    override fun getViewType(evvoNiaTypeFactory: EvvoNiaAdapter.ViewHolderFactory): Int {
        return evvoNiaTypeFactory.getOthersChildViewType(item)
    }
}
