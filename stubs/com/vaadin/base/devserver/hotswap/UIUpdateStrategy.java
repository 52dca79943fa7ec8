// Stand-in for the dev server's plug-in API: how a UI is updated after a hotswap.
package com.vaadin.base.devserver.hotswap;

public enum UIUpdateStrategy {
    RELOAD
}
