package com.seltelio.service.face;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 攝影機.
 */
@XmlRootElement
public class Camera {
  private int id;

  /**
   * Gets id.
   *
   * @return Value of id.
   */
  public int getId() {
    return id;
  }

  @Override
  public String toString() {
    return "Camera [id=" + id + "]";
  }
}
