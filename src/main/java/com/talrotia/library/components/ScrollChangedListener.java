/*
 * Package-private callback that carries one vertical scroll change, dy.
 */
package com.talrotia.library.components;

interface ScrollChangedListener{
	void onScrollChangedOther(int dy);
}
