/*
 * Each concrete row chooses its view type through the factory passed in, so the adapter never has
 * to inspect the row's class.
 */
package evvonia

/**
 * A row of the profile case list. The row does not know its layout; it asks the factory, which
 * returns the layout resource id that the adapter uses as the view type.
 */
abstract class EvvoNiaVisitable {
    abstract fun getViewType(evvoNiaTypeFactory: EvvoNiaAdapter.ViewHolderFactory): Int
}
