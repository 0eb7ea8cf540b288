package com.gardator.kicauperkututmaster;

/** How a playlist is loaded: AUTOMATIC expands its list entries when it is built. */
public enum LoadMode {
    AUTOMATIC
}
