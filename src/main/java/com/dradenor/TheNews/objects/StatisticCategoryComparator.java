/*
 * Orders StatisticObjects by count, largest first; comparing rhs to lhs reverses the natural
 * order, so counts 3, 7, 5 sort as 7, 5, 3.
 */
package com.dradenor.TheNews.objects;

import java.util.Comparator;

public class StatisticCategoryComparator implements Comparator<StatisticObject> {
  @Override
  public int compare(StatisticObject lhs, StatisticObject rhs) {
    return rhs.getCount().compareTo(lhs.getCount());
  }
}
