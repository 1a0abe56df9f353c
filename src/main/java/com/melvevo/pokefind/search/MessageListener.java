/*
 * Callback interface that passes a single text message to its receiver.
 */
package com.melvevo.pokefind.search;

public interface MessageListener {

    public void onMessage(String message);
}
