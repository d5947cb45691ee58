package com.ralbenia.elcloud.rdp.orders;

/**
 * DstBlt: a raster operation on the destination alone.
 */
public class DestBltOrder extends BltOrder {
}
