package com.seltelio.service.face;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Service response object.
 *
 * @see Camera
 * @see TaggedImage
 * @see GenderStatistic
 * @see DetectedFace
 */
@XmlRootElement
public class ServiceResponse {

  /**
   * Gets an error response object.
   *
   * @param code
   *          code
   * @param message
   *          message
   * @return the error response object
   */
  public static ServiceResponse error(int code, String message) {
    // The status is always "error" with the caller's code. FaceService uses 401 for bad arguments,
    // 501 for client web errors, 500 for other failures, and the auth result's code when
    // authorization is refused.
    return new ServiceResponse("error", code, message);
  }

  /**
   * Gets a good response object.
   *
   * @return the good response object
   */
  public static ServiceResponse ok() {
    // Code 0 with an empty message. Every payload field stays null until one of the setters below
    // fills it.
    return new ServiceResponse("ok", 0, "");
  }

  /**
   * The factories set this to "ok" or "error"; a response parsed from the service keeps the status
   * it carried.
   */
  private String status;

  private int code;

  private String message;

  private Camera[] cameras;

  private TaggedImage[] images;

  private GenderStatistic[] genderStatistics;

  private DetectedFace[] detectedFaces;

  private TaggedImage identity;

  private TaggedImage candidate;

  /**
   * Default constructor of service response.
   */
  public ServiceResponse() {
  }

  /**
   * Constructor of service response setting status, code and message.
   *
   * @param status
   *          Status
   * @param code
   *          Code
   * @param message
   *          Message
   */
  private ServiceResponse(String status, int code, String message) {
    // This is private so the status is set only through error() and ok(); the public empty
    // constructor is for JAXB.
    this.status = status;
    this.code = code;
    this.message = message;
  }

  /**
   * Sets cameras.
   *
   * @param cameras
   *          cameras to set
   * @return the service response object
   */
  public ServiceResponse cameras(Camera... cameras) {
    // The varargs array is stored without copying, so later changes to a passed array show in the
    // response. Returning this lets calls chain, e.g. ok().cameras(a, b).
    this.cameras = cameras;
    return this;
  }

  /**
   * Sets candidate.
   *
   * @param candidate
   *          candidate
   * @return service response
   */
  public ServiceResponse candidate(TaggedImage candidate) {
    this.candidate = candidate;
    return this;
  }

  /**
   * Sets detectedFaces.
   *
   * @param detectedFaces
   *          detected faces to set
   * @return the service response object
   */
  public ServiceResponse detectedFaces(DetectedFace... detectedFaces) {
    this.detectedFaces = detectedFaces;
    return this;
  }

  /**
   * Sets the genderStatistics.
   *
   * @param genderStatistics
   *          gender statistics to set
   * @return the service response object
   */
  public ServiceResponse genderStatistics(GenderStatistic... genderStatistics) {
    this.genderStatistics = genderStatistics;
    return this;
  }

  /**
   * Gets cameras.
   *
   * @return Value of cameras.
   */
  public Camera[] getCameras() {
    // The internal array is returned directly and is null when never set.
    return cameras;
  }

  /**
   * Gets candidate.
   *
   * @return Value of candidate.
   */
  public TaggedImage getCandidate() {
    return candidate;
  }

  /**
   * Gets code.
   *
   * @return Value of code.
   */
  public int getCode() {
    return code;
  }

  /**
   * Gets detectedFaces.
   *
   * @return Value of detectedFaces.
   */
  public DetectedFace[] getDetectedFaces() {
    return detectedFaces;
  }

  /**
   * Gets genderStatistics.
   *
   * @return Value of genderStatistics.
   */
  public GenderStatistic[] getGenderStatistics() {
    return genderStatistics;
  }

  /**
   * Gets identity.
   *
   * @return Value of identity.
   */
  public TaggedImage getIdentity() {
    return identity;
  }

  /**
   * Gets images.
   *
   * @return image list
   */
  public TaggedImage[] getImages() {
    return images;
  }

  /**
   * Gets message.
   *
   * @return Value of message.
   */
  public String getMessage() {
    return message;
  }

  /**
   * Gets status.
   *
   * @return Value of status.
   */
  public String getStatus() {
    return status;
  }

  /**
   * Sets identity.
   *
   * @param identity
   *          identity
   * @return service response
   */
  public ServiceResponse identity(TaggedImage identity) {
    this.identity = identity;
    return this;
  }

  /**
   * Sets images.
   *
   * @param images
   *          images
   * @return service response
   */
  public ServiceResponse images(TaggedImage... images) {
    this.images = images;
    return this;
  }

  @Override
  public String toString() {
    // Arrays.toString prints "null" for unset arrays instead of throwing.
    return "ServiceResponse [status=" + status + ", code=" + code + ", message=" + message + ", cameras="
        + Arrays.toString(cameras) + ", images=" + Arrays.toString(images) + ", genderStatistics="
        + Arrays.toString(genderStatistics) + ", detectedFaces=" + Arrays.toString(detectedFaces) + ", identity="
        + identity + ", candidate=" + candidate + "]";
  }
}
