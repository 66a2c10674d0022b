package com.seltelio.service.face;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class ServiceResponseTest {
  @Test
  public void okCarriesThePayloadItIsGiven() {
    final GenderStatistic statistic = new GenderStatistic(new Date(0), 2, 3);
    final ServiceResponse response = ServiceResponse.ok().genderStatistics(statistic);
    assertEquals("ok", response.getStatus());
    assertEquals(0, response.getCode());
    assertArrayEquals(new GenderStatistic[] { statistic }, response.getGenderStatistics());
  }
}
