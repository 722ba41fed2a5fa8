/*
 * Child row whose view type comes from the factory's own-child lookup for its item.
 */
package evvonia

class OwnChildRow(val item: OwnChildItem) : EvvoNiaVisitable() {
    override fun getViewType(evvoNiaTypeFactory: EvvoNiaAdapter.ViewHolderFactory): Int {
        return evvoNiaTypeFactory.getOwnChildViewType(item)
    }
}
