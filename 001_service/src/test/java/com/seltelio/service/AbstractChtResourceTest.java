package com.seltelio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cht.ccsdk.proxy.ServiceManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AbstractChtResourceTest {
	private static final String API_KEY = "api-key";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private class Resource extends AbstractChtResource {
		private final ResourceSettings settings;

		Resource(boolean enabled) throws IOException {
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort(); // nobody listens here once it is closed
			}
			File file = folder.newFile();
			try (FileWriter writer = new FileWriter(file)) {
				writer.write("authorization.host=127.0.0.1\nauthorization.port=" + port
						+ "\nauthorization.enabled=" + enabled + "\n");
			}
			settings = new ResourceSettings(file.getPath());
		}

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
	}

	@Test
	public void everyHeaderPassesWhenAuthorizationIsOff() throws Exception {
		Resource resource = new Resource(false);
		for (String header : new String[] { null, "Basic abc", "CHT token=\"t\"" }) {
			AbstractChtResource.ChtAuthorizationValidateResult result = resource.validateAuthorizationHeader(header);
			assertEquals(0, result.getCode());
			assertTrue(result.isAuthorized());
		}
	}

	@Test
	public void malformedHeadersAndWrongSignsAreRefusedLocally() throws Exception {
		Resource resource = new Resource(true);
		String wrongSign = ServiceManager.genSign("other-key" + "t", "SHA");
		String[] headers = { null, "Basic token=\"t\",sign=\"s\"", "CHT token", "CHT token=", "CHT token=\"t\"",
				"CHT token=\"t\",sign=\"" + wrongSign + "\"" };
		for (String header : headers) {
			// -1 would mean the unreachable authorization server was asked
			assertEquals(header, 15, resource.validateAuthorizationHeader(header).getCode());
		}
	}
}
