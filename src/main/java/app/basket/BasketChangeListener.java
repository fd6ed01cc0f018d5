package app.basket;

/**
 * Listener pro změny v obsahu nebo chování nákupního košíku
 */

public interface BasketChangeListener {

    /** Called when the contents of the basket have changed. */
    void onBasketChanged(Basket basket);
}
