package com.seltelio.service.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageSourceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void saveCopiesTheUrlToATempFile() throws Exception {
		byte[] bytes = new byte[40000];
		Arrays.fill(bytes, (byte) 7);
		File source = folder.newFile("image.png");
		Files.write(source.toPath(), bytes);

		File saved = ImageSource.getInstance(source.toURI().toURL()).save();
		try {
			assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
		} finally {
			saved.delete();
		}
	}

	@Test
	public void failedSaveLeavesNoTempFile() throws Exception {
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		int before = tmp.list((dir, name) -> name.startsWith("image-")).length;
		try {
			ImageSource.getInstance(new File(folder.getRoot(), "missing.png").toURI().toURL()).save();
			fail("a missing file was saved");
		} catch (FileNotFoundException e) {
			assertEquals(before, tmp.list((dir, name) -> name.startsWith("image-")).length);
		}
	}
}
