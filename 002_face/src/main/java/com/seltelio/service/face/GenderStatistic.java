package com.seltelio.service.face;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Statistic of genders.
 */
@XmlRootElement
public class GenderStatistic {
  /**
   * JAXB needs the empty constructor below to create instances; the other constructor sets all
   * three fields at once.
   */
  private Date startTime;

  private long maleCount;

  private long femaleCount;

  /**
   * Default constructor of gender statistic.
   */
  public GenderStatistic() {
  }

  /**
   * Constructor of gender statistic setting properties.
   *
   * @param startTime
   *          Start time of statistic.
   * @param maleCount
   *          Count of male.
   * @param femaleCount
   *          Count of female.
   */
  public GenderStatistic(Date startTime, long maleCount, long femaleCount) {
    // No checks are made here: a null startTime or negative counts are stored as given.
    this.startTime = startTime;
    this.maleCount = maleCount;
    this.femaleCount = femaleCount;
  }

  /**
   * Gets count of female.
   *
   * @return Value of femaleCount.
   */
  public long getFemaleCount() {
    return femaleCount;
  }

  /**
   * Gets count of male.
   *
   * @return Value of maleCount.
   */
  public long getMaleCount() {
    return maleCount;
  }

  /**
   * Gets start time of statistic.
   *
   * @return Value of startTime.
   */
  public Date getStartTime() {
    return startTime;
  }

  @Override
  public String toString() {
    return "GenderStatistic [startTime=" + startTime + ", maleCount=" + maleCount + ", femaleCount=" + femaleCount
        + "]";
  }

}
