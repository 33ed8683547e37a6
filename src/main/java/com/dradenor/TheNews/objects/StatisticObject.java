/*
 * Pairs a statistic name with an int count. getCount boxes the count as an Integer, which lets the
 * comparator call compareTo on it.
 */
package com.dradenor.TheNews.objects;

public class StatisticObject {

  private int count;
  private String statisticName;

  public Integer getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public String getStatisticName() {
    return statisticName;
  }

  public void setStatisticName(String categoryName) {
    this.statisticName = categoryName;
  }
}
