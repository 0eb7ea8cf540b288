package com.gardator.kicauperkututmaster;

/**
 * What an ad strategy is told about the slot it is offered: the screen the slot belongs to.
 */
public final class AdConfig {
    final String screen;

    AdConfig(String screen) {
        this.screen = screen;
    }
}
