/*
 * Callback for the header's menu and statistics buttons, neither taking any arguments.
 */
package com.dradenor.TheNews.objects;

public interface HeaderViewListener {
  void onMenuButtonClick();
  void onStatisticButtonClick();
}
