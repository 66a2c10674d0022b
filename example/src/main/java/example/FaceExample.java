package example;

import com.seltelio.service.face.Camera;
import com.seltelio.service.face.DetectedFace;
import com.seltelio.service.face.FaceService;
import com.seltelio.service.face.ServiceResponse;

import java.util.Date;

/**
 * A caller's part of the face service: every call through a proxy, here the stand-in.
 */
public class FaceExample {
  private static final long DAY = 24L * 60 * 60 * 1000;

  /**
   * Runs each call of FaceService and prints what it answers.
   *
   * @param args
   *          proxyHost proxyPort isvAccount isvKey imageUrl
   */
  public static void main(String[] args) {
    if (args.length != 5) {
      System.err.println("usage: FaceExample <proxyHost> <proxyPort> <isvAccount> <isvKey> <imageUrl>");
      System.exit(2);
    }
    final FaceService service = new FaceService(args[2], args[3], args[0], Integer.parseInt(args[1]));

    System.out.println("status: " + service.getStatus());

    final ServiceResponse recognized = service.recognizeImage(args[4]);
    System.out.println("recognized: " + recognized);
    if (recognized.getDetectedFaces() != null) {
      for (final DetectedFace face : recognized.getDetectedFaces()) {
        System.out.println("  face " + face.getId() + ": " + face.getGender());
      }
    }

    final ServiceResponse cameras = service.getCameras();
    System.out.println("cameras: " + cameras);
    if (cameras.getCameras() == null) {
      return;
    }
    for (final Camera camera : cameras.getCameras()) {
      final ServiceResponse latest = service.getDetectedFaces(camera, 5);
      System.out.println(camera + " latest faces: " + latest);
      if (latest.getDetectedFaces() == null || latest.getDetectedFaces().length == 0) {
        continue;
      }
      long newest = 0;
      for (final DetectedFace face : latest.getDetectedFaces()) {
        newest = Math.max(newest, face.getTimestamp().getTime());
      }
      System.out.println(camera + " faces of the day: "
          + service.getDetectedFaces(camera, new Date(newest - DAY), new Date(newest + 1), 0));
      System.out.println(camera + " gender statistics: "
          + service.getGenderStatistics(camera, new Date(newest + 1), 1440, 360));
    }
  }
}
