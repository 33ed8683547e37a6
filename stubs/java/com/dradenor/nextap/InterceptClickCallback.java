// Stand-in for the maker's suggested-links service (which cannot be had): the callback a tapped
// suggested link would reach.
package com.dradenor.nextap;

public interface InterceptClickCallback {

	boolean onClickLink(String title, String url, String id);

}
