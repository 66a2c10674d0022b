package com.seltelio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceSettingsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void missingFileIsWrittenWithDefaultsAndReadBack() throws Exception {
		File file = new File(folder.getRoot(), "resource.properties");
		ResourceSettings settings = new ResourceSettings(file.getPath());

		Properties written = new Properties();
		try (FileReader reader = new FileReader(file)) {
			written.load(reader);
		}
		assertEquals("80", written.getProperty("authorization.port"));
		assertEquals("true", written.getProperty("authorization.enabled"));
		assertEquals(written.getProperty("authorization.host"), settings.getAuthorizationHost());
		assertEquals(80, settings.getAuthorizationPort());
		assertEquals("", settings.getAuthorizationProfile());
		assertTrue(settings.isAuthorizationEnabled());
		assertNull(settings.getProxy());
	}

	@Test
	public void badPortKeepsDefaultUppercaseTrueDisablesAndProxyIsBuilt() throws Exception {
		File file = folder.newFile("resource.properties");
		try (FileWriter writer = new FileWriter(file)) {
			writer.write("authorization.host=127.0.0.1\nauthorization.port=eighty\nauthorization.enabled=TRUE\n"
					+ "proxy.host=127.0.0.1\nproxy.port=3128\n");
		}
		ResourceSettings settings = new ResourceSettings(file.getPath());

		assertEquals("127.0.0.1", settings.getAuthorizationHost());
		assertEquals(80, settings.getAuthorizationPort());
		assertFalse(settings.isAuthorizationEnabled());
		assertEquals(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 3128)), settings.getProxy());
	}
}
