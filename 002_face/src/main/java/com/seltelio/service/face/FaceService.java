package com.seltelio.service.face;

import com.seltelio.service.AbstractChtService;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import javax.ws.rs.core.UriBuilder;

import org.apache.wink.client.ClientConfig;
import org.apache.wink.client.ClientWebException;
import org.apache.wink.client.Resource;
import org.apache.wink.client.RestClient;

/**
 * Face service (service id: 16).
 */
public class FaceService extends AbstractChtService {

  private final RestClient restClient;

  private final String serviceUrlPrefix;

  private final String isvAccount;

  private final String isvKey;

  private final String authHost;

  private final int authPort;

  private final Proxy proxy;

  /**
   * Constructs a service object.
   *
   * @param isvAccount
   *          ISV account.
   * @param isvKey
   *          ISV key.
   */
  public FaceService(String isvAccount, String isvKey) {
    // Defaults: no proxy, service on port 8080, auth host null with auth port 80.
    this(isvAccount, isvKey, null, 0, "recog.face-service.example", 8080, null, 80);
  }

  /**
   * Constructs a service object.
   *
   * @param isvAccount
   *          ISV account.
   * @param isvKey
   *          ISV key.
   * @param proxyHost
   *          Proxy hostname.
   * @param proxyPort
   *          Proxy port number.
   */
  public FaceService(String isvAccount, String isvKey, String proxyHost, int proxyPort) {
    // Same service and auth defaults as above, but with requests sent through the given proxy.
    this(isvAccount, isvKey, proxyHost, proxyPort, "recog.face-service.example", 8080, null, 80);
  }

  /**
   * Constructs a service object.
   *
   * @param isvAccount
   *          ISV account.
   * @param isvKey
   *          ISV key.
   * @param proxyHost
   *          Proxy hostname.
   * @param proxyPort
   *          Proxy port number.
   * @param serviceHost
   *          Service hostname.
   * @param servicePort
   *          Service port number.
   * @param authHost
   *          Auth hostname.
   * @param authPort
   *          Auth port number.
   */
  public FaceService(String isvAccount, String isvKey, String proxyHost, int proxyPort, String serviceHost,
      int servicePort, String authHost, int authPort) {
    this.isvAccount = isvAccount;
    this.isvKey = isvKey;
    // A null or empty proxyHost means a direct connection. Otherwise the same host and port go
    // into both the Wink client and the java.net.Proxy later given to the authorization request.
    if (proxyHost != null && proxyHost.length() > 0) {
      final ClientConfig clientConfig = new ClientConfig();
      clientConfig.proxyHost(proxyHost);
      clientConfig.proxyPort(proxyPort);
      this.restClient = new RestClient(clientConfig);
      this.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
    } else {
      this.restClient = new RestClient();
      this.proxy = null;
    }

    this.authHost = authHost;
    this.authPort = authPort;

    serviceUrlPrefix = new StringBuilder("http://").append(serviceHost).append(":").append(servicePort)
        .append("/service-face").toString();
  }

  /**
   * 列出所有攝影機.
   *
   * @return 攝影機清單
   */
  @Deprecated
  public ServiceResponse getCameras() {
    // Every call asks for a fresh authorization first. A refused authorization returns its own
    // code and message, and the service is never contacted.
    final UriBuilder builder = UriBuilder.fromPath(serviceUrlPrefix).path("/cameras");

    final ChtAuthorizationRequestResult authorizationResult = requestAuthorization(isvAccount, isvKey);
    if (!authorizationResult.isAuthorized()) {
      return ServiceResponse.error(authorizationResult.getCode(), authorizationResult.getMessage());
    }
    final Resource resource = restClient.resource(builder.build());
    final String authorization = generateAuthorizationHeader(authorizationResult.getToken(),
        authorizationResult.getSign());

    resource.header("authorization", authorization);

    try {
      // Any ClientWebException maps to code 501 and any other failure to 500, so callers always
      // get a ServiceResponse, never an exception.
      return resource.accept("application/json").get(ServiceResponse.class);
    } catch (ClientWebException e) {
      return ServiceResponse.error(501, e.getMessage());
    } catch (Exception e) {
      return ServiceResponse.error(500, e.getMessage());
    }
  }

  /**
   * Returns the CHT authorization proxy.
   *
   * @return the CHT authorization proxy
   */
  @Deprecated
  protected Proxy getChtAuthorizationProxy() {
    return proxy;
  }

  /**
   * Matches the service id 16 named in the class comment.
   */
  protected String getChtServiceId() {
    return "16";
  }

  /**
   * List the detected faces in a period.
   *
   * @param camera
   *          The camera to List detected faces.
   * @param startTime
   *          Start time.
   * @param endTime
   *          End time.
   * @param page
   *          Page index.
   * @return List of detected faces. If status is not "ok", please see the code
   *         and message. The list of detected faces is in detectedFaces.
   */
  @Deprecated
  public ServiceResponse getDetectedFaces(Camera camera, Date startTime, Date endTime, int page) {
    // Times are sent as epoch milliseconds. For example, camera 3, start 1000, end 2000 and page 0
    // give .../cameras/3/detectedfaces/1000/2000/0. A null camera or date throws
    // NullPointerException before any network call.
    final UriBuilder builder = UriBuilder.fromPath(serviceUrlPrefix).path("/cameras")
        .path("/" + camera.getId()).path("/detectedfaces").path("/" + startTime.getTime())
        .path("/" + endTime.getTime()).path("/" + page);

    // This uses the overload without auth host, port and proxy, unlike getStatus and
    // recognizeImage.
    final ChtAuthorizationRequestResult authorizationResult = requestAuthorization(isvAccount, isvKey);
    if (!authorizationResult.isAuthorized()) {
      return ServiceResponse.error(authorizationResult.getCode(), authorizationResult.getMessage());
    }
    final Resource resource = restClient.resource(builder.build());
    final String authorization = generateAuthorizationHeader(authorizationResult.getToken(),
        authorizationResult.getSign());

    resource.header("authorization", authorization);

    try {
      return resource.accept("application/json").get(ServiceResponse.class);
    } catch (ClientWebException e) {
      return ServiceResponse.error(501, e.getMessage());
    } catch (Exception e) {
      return ServiceResponse.error(500, e.getMessage());
    }
  }

  /**
   * List the latest detected faces.
   *
   * @param camera
   *          The camera to List detected faces.
   * @param faceCount
   *          Number of faces to List back.
   * @return List of detected faces. If status is not "ok", please see the code
   *         and message. The list of detected faces is in detectedFaces.
   */
  @Deprecated
  public ServiceResponse getDetectedFaces(Camera camera, int faceCount) {
    // The count is the last path segment, as in .../cameras/3/detectedfaces/10.
    final UriBuilder builder = UriBuilder.fromPath(serviceUrlPrefix).path("/cameras")
        .path("/" + camera.getId()).path("/detectedfaces").path("/" + faceCount);

    final ChtAuthorizationRequestResult authorizationResult = requestAuthorization(isvAccount, isvKey);
    if (!authorizationResult.isAuthorized()) {
      return ServiceResponse.error(authorizationResult.getCode(), authorizationResult.getMessage());
    }
    final Resource resource = restClient.resource(builder.build());
    final String authorization = generateAuthorizationHeader(authorizationResult.getToken(),
        authorizationResult.getSign());

    resource.header("authorization", authorization);

    try {
      return resource.accept("application/json").get(ServiceResponse.class);
    } catch (ClientWebException e) {
      return ServiceResponse.error(501, e.getMessage());
    } catch (Exception e) {
      return ServiceResponse.error(500, e.getMessage());
    }
  }

  /**
   * Gets the genders statistics.
   *
   * @param camera
   *          The camera to list.
   * @param endTime
   *          End time.
   * @param period
   *          Period.
   * @param interval
   *          Interval.
   * @return The gender statistic list. If status is not "ok", please see the
   *         code and message. The list of genders statistics is in
   *         genderStatistics.
   */
  @Deprecated
  public ServiceResponse getGenderStatistics(Camera camera, Date endTime, int period, int interval) {
    // The end time is in epoch milliseconds; period and interval are sent as raw integers without
    // checks.
    final UriBuilder builder = UriBuilder.fromPath(serviceUrlPrefix).path("/cameras")
        .path("/" + camera.getId()).path("/genderstatistics").path("/" + endTime.getTime()).path("/" + period)
        .path("/" + interval);

    final ChtAuthorizationRequestResult authorizationResult = requestAuthorization(isvAccount, isvKey);
    if (!authorizationResult.isAuthorized()) {
      return ServiceResponse.error(authorizationResult.getCode(), authorizationResult.getMessage());
    }
    final Resource resource = restClient.resource(builder.build());
    final String authorization = generateAuthorizationHeader(authorizationResult.getToken(),
        authorizationResult.getSign());

    resource.header("authorization", authorization);

    try {
      return resource.accept("application/json").get(ServiceResponse.class);
    } catch (ClientWebException e) {
      return ServiceResponse.error(501, e.getMessage());
    } catch (Exception e) {
      return ServiceResponse.error(500, e.getMessage());
    }
  }

  /**
   * List the status of the cameras.
   *
   * @return The list of status. If status of ServiceResponse is not "ok",
   *         please see the code and message.
   */
  public ServiceResponse getStatus() {
    final UriBuilder builder = UriBuilder.fromPath(serviceUrlPrefix).path("/status");

    // The constructor's auth host, auth port and proxy are passed here, so this call follows the
    // configured auth endpoint.
    final ChtAuthorizationRequestResult authorizationResult = requestAuthorization(isvAccount, isvKey, authHost,
        authPort, proxy);
    if (!authorizationResult.isAuthorized()) {
      return ServiceResponse.error(authorizationResult.getCode(), authorizationResult.getMessage());
    }
    final Resource resource = restClient.resource(builder.build());
    final String authorization = generateAuthorizationHeader(authorizationResult.getToken(),
        authorizationResult.getSign());

    resource.header("authorization", authorization);

    try {
      return resource.accept("application/json").get(ServiceResponse.class);
    } catch (ClientWebException e) {
      return ServiceResponse.error(501, e.getMessage());
    } catch (Exception e) {
      return ServiceResponse.error(500, e.getMessage());
    }
  }

  /**
   * Recognizes image to detect human faces and genders.
   *
   * @param url
   *          The image URL to recognize.
   * @return List of detected faces. If status is not "ok", please see the code
   *         and message. The list of detected faces is in detectedFaces.
   */
  public ServiceResponse recognizeImage(String url) {
    // A null or malformed string returns an error response with code 401 instead of throwing.
    if (url == null) {
      return ServiceResponse.error(401, "Invalid arguments: image url is null");
    }
    try {
      return recognizeImage(new URL(url));
    } catch (MalformedURLException e) {
      return ServiceResponse.error(401, String.format("Invalid argument: %s", e.getMessage()));
    }
  }

  /**
   * Recognizes image to detect human faces and genders.
   *
   * @param url
   *          The image URL to recognize.
   * @return List of detected faces. If status is not "ok", please see the code
   *         and message. The list of detected faces is in detectedFaces.
   */
  public ServiceResponse recognizeImage(URL url) {
    if (url == null) {
      return ServiceResponse.error(401, "Invalid arguments: image url is null");
    }
    final UriBuilder builder = UriBuilder.fromPath(serviceUrlPrefix).path("/images");

    try {
      // The image URL is percent-encoded as UTF-8 and sent as the "url" query parameter. Every
      // Java runtime supports UTF-8.
      builder.queryParam("url", URLEncoder.encode(url.toString(), "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      return ServiceResponse.error(401, "Invalid argument: image url error");
    }

    // Authorization is requested only after the argument checks, so bad input never costs an auth
    // round trip.
    final ChtAuthorizationRequestResult authorizationResult = requestAuthorization(isvAccount, isvKey, authHost,
        authPort, proxy);
    if (!authorizationResult.isAuthorized()) {
      return ServiceResponse.error(authorizationResult.getCode(), authorizationResult.getMessage());
    }
    final Resource resource = restClient.resource(builder.build());
    final String authorization = generateAuthorizationHeader(authorizationResult.getToken(),
        authorizationResult.getSign());

    resource.header("authorization", authorization);

    try {
      return resource.accept("application/json").get(ServiceResponse.class);
    } catch (ClientWebException e) {
      return ServiceResponse.error(501, e.getMessage());
    } catch (Exception e) {
      return ServiceResponse.error(500, e.getMessage());
    }
  }
}
