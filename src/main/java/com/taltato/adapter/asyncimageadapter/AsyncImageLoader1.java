package com.taltato.adapter.asyncimageadapter;

/**
 * The network loader of the brand grid (DragViewAdapter): the same loader as AsyncImageLoader,
 * with its own cache. AsyncImageLoader1.ImageCallback is AsyncImageLoader's.
 */
public class AsyncImageLoader1 extends AsyncImageLoader {
}
