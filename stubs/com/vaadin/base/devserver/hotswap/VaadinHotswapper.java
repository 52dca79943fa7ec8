// Stand-in for the dev server's plug-in API: what a hotswap plug-in implements.
package com.vaadin.base.devserver.hotswap;

import com.vaadin.flow.server.VaadinService;

public interface VaadinHotswapper {

    void onInit(VaadinService vaadinService);

    void onClassesChange(HotswapClassEvent event);

    void onClassesChange(HotswapClassSessionEvent event);

    void onHotswapComplete(HotswapCompleteEvent event);
}
