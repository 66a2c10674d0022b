package com.seltelio.service.face;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cht.ccsdk.proxy.ServiceManager;

import com.seltelio.service.AbstractChtResource;
import com.seltelio.service.ResourceSettings;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * FaceService and AbstractChtResource against the stand-in, started on a free port.
 */
public class FaceServiceTest {
  private static final String API_KEY = "api-key-16";

  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  private static int port;

  private static String settingsFile;

  private static HttpServer server;

  @BeforeClass
  public static void startStandIn() throws IOException {
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    settingsFile = folder.newFile("standin.properties").getPath();
    try (FileWriter writer = new FileWriter(settingsFile)) {
      writer.write("authorization.host=127.0.0.1\nauthorization.port=" + port + "\nauthorization.enabled=true\n"
          + "isv.tester=isv-key\napikey.16=" + API_KEY + "\nface.1=7,1,shot.png,1000000\n"
          + "face.2=7,0,shot.png,2000000\nface.3=7,2,other.png,3000000\nface.4=8,0,other.png,4000000\n");
    }
    server = StandInServer.start(settingsFile);
  }

  @AfterClass
  public static void stopStandIn() {
    server.stop(0);
  }

  private static FaceService direct(String isvKey, int servicePort) {
    return new FaceService("tester", isvKey, null, 0, "127.0.0.1", servicePort, "127.0.0.1", port);
  }

  private static FaceService proxied() {
    return new FaceService("tester", "isv-key", "127.0.0.1", port);
  }

  private static int[] ids(Camera[] cameras) {
    return Arrays.stream(cameras).mapToInt(Camera::getId).toArray();
  }

  private static int[] ids(DetectedFace[] faces) {
    return Arrays.stream(faces).mapToInt(DetectedFace::getId).toArray();
  }

  @Test
  public void statusAndCameras() {
    assertArrayEquals(new int[] { 7, 8 }, ids(direct("isv-key", port).getStatus().getCameras()));
    assertArrayEquals(new int[] { 7, 8 }, ids(proxied().getCameras().getCameras()));
  }

  @Test
  public void recognizeImage() throws IOException {
    File image = folder.newFile("shot.png");
    ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", image);

    DetectedFace[] faces = direct("isv-key", port).recognizeImage(image.toURI().toString()).getDetectedFaces();
    assertArrayEquals(new int[] { 1, 2 }, ids(faces));
    assertEquals(Gender.Male, faces[0].getGender());
    assertEquals(Gender.Female, faces[1].getGender());
  }

  @Test
  public void detectedFacesAndGenderStatistics() {
    FaceService service = proxied();
    Camera camera = service.getCameras().getCameras()[0];

    DetectedFace[] inPeriod = service.getDetectedFaces(camera, new Date(1000000), new Date(3000001), 0)
        .getDetectedFaces();
    assertArrayEquals(new int[] { 1, 2, 3 }, ids(inPeriod));
    assertEquals(new Date(3000000), inPeriod[2].getTimestamp());
    assertNull(inPeriod[2].getGender());
    assertArrayEquals(new int[] { 3, 2 }, ids(service.getDetectedFaces(camera, 2).getDetectedFaces()));

    GenderStatistic[] statistics = service.getGenderStatistics(camera, new Date(3600000), 60, 30)
        .getGenderStatistics();
    assertEquals(2, statistics.length);
    assertEquals(new Date(1800000), statistics[1].getStartTime());
    assertEquals(1, statistics[0].getMaleCount());
    assertEquals(0, statistics[0].getFemaleCount());
    assertEquals(0, statistics[1].getMaleCount());
    assertEquals(1, statistics[1].getFemaleCount());
  }

  @Test
  public void refusalsAndErrors() throws IOException {
    ServiceResponse refused = direct("wrong-key", port).getStatus();
    assertEquals("error", refused.getStatus());
    assertEquals(1, refused.getCode());

    assertEquals(401, direct("isv-key", port).recognizeImage((String) null).getCode());
    assertEquals(401, direct("isv-key", port).recognizeImage("no url").getCode());

    int unused;
    try (ServerSocket socket = new ServerSocket(0)) {
      unused = socket.getLocalPort();
    }
    assertEquals(500, direct("isv-key", unused).getStatus().getCode());
  }

  @Test
  public void resourceChecksHeadersWithTheAuthorizationServer() throws IOException {
    final ResourceSettings settings = new ResourceSettings(settingsFile);
    class Resource extends AbstractChtResource {
      @Override
      protected String getChtApiKey() {
        return API_KEY;
      }

      @Override
      protected String getChtServiceId() {
        return "16";
      }

      @Override
      protected ResourceSettings getResourceSettings() {
        return settings;
      }

      ChtAuthorizationValidateResult check(String header) {
        return validateAuthorizationHeader(header);
      }
    }
    class Client extends FaceService {
      Client() {
        super("tester", "isv-key");
      }

      String header() {
        ChtAuthorizationRequestResult result = requestAuthorization("tester", "isv-key", "127.0.0.1", port, null);
        return generateAuthorizationHeader(result.getToken(), result.getSign());
      }
    }

    AbstractChtResource.ChtAuthorizationValidateResult passed = new Resource().check(new Client().header());
    assertEquals(0, passed.getCode());
    assertEquals("tester", passed.getIsvAccount());

    String madeUp = "CHT token=\"made-up\",sign=\"" + ServiceManager.genSign(API_KEY + "made-up", "SHA") + "\"";
    assertEquals(2, new Resource().check(madeUp).getCode());
  }
}
