package com.seltelio.service.face;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 偵測出來的人臉
 */
@XmlRootElement
public class DetectedFace implements Serializable {
  private static final long serialVersionUID = 1L;

  private int id;

  private int gender;

  private String imagePath;

  private Date timestamp;

  /**
   * Gets gender.
   *
   * @return Value of gender.
   */
  public Gender getGender() {
    // The gender is kept as the raw integer code; a code other than 1 or 0 makes this return null
    // rather than throw.
    return Gender.parseInt(gender);
  }

  /**
   * Gets id.
   *
   * @return Value of id.
   */
  public int getId() {
    return id;
  }

  /**
   * Gets imagePath.
   *
   * @return Value of imagePath.
   */
  public String getImagePath() {
    return imagePath;
  }

  /**
   * Gets timestamp.
   *
   * @return Value of timestamp.
   */
  public Date getTimestamp() {
    return timestamp;
  }

  @Override
  public String toString() {
    // This prints the raw integer gender, not the enum name, so an unknown code still shows up
    // here.
    return "DetectedFace [id=" + id + ", gender=" + gender + ", imagePath=" + imagePath + ", timestamp=" + timestamp
        + "]";
  }
}
