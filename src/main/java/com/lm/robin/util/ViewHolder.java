package com.lm.robin.util;

/**
 * 列表项控件缓存，同 corelibs 的 ViewHolder
 */
public class ViewHolder extends com.bm.corelibs.utils.ViewHolder {
}
