// Stand-in for the dev server's plug-in API: the end of one hotswap.
package com.vaadin.base.devserver.hotswap;

public class HotswapCompleteEvent {
}
