/*
 * Tests picture handling. Saving a bitmap writes a non-empty file plus a matching photos row
 * marked as the profile photo. BitmapUtils scales a 1500 by 1200 image into a 1000 box while
 * keeping its shape. A photo with a URL is downloaded into a local file derived from its stored
 * filename. The download test runs a JDK HttpServer on a loopback port that serves three fixed
 * bytes, and stops it in finally even when an assertion fails.
 */
package com.midevan.babybumpcore.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.model.Photo;
import com.midevan.community.util.BitmapUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BabyBumpBitmapUtilsTest {

	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		DBManager.initAndMigrateToLatestSchema(context, context.getAssets());
	}

	@After
	public void tearDown() {
		DBManager.closeDB(context);
	}

	@Test
	public void savedPictureGetsAFileAndAPhotosRow() {
		Photo photo = BabyBumpBitmapUtils.getInstance().saveBitmap(context, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

		assertTrue(new File(photo.getFilename()).length() > 0);
		List<Photo> photos = DBManager.getPhotos(context);
		// Exactly one row shows that saving inserts a single photos row, with no duplicate.
		assertEquals(1, photos.size());
		assertEquals(photo.getFilename(), photos.get(0).getFilename());
		assertTrue(photos.get(0).isProfilePhoto());
	}

	@Test
	public void aPictureUnderTwiceTheBoxIsStillScaledIntoIt() throws Exception {
		File file = new File(context.getCacheDir(), "photo.png");
		ImageIO.write(new BufferedImage(1500, 1200, BufferedImage.TYPE_INT_RGB), "png", file);
		// Width is the limiting side: 1000 / 1500 scales 1500 by 1200 down to 1000 by 800, which
		// fits the 1000 by 1000 box.
		Bitmap bitmap = BitmapUtils.getInstance().getScaledBitmap(file.getPath(), 1000, 1000);
		assertEquals(1000, bitmap.getWidth());
		assertEquals(800, bitmap.getHeight());
	}

	@Test
	public void backedUpPhotoIsDownloadedToItsLocalFile() throws Exception {
		final byte[] jpeg = {1, 2, 3};
		// Port 0 lets the system choose a free port, which is read back to build the photo URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/photos/7.jpg", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, jpeg.length);
				exchange.getResponseBody().write(jpeg);
				exchange.close();
			}
		});
		server.start();
		try {
			Photo photo = new Photo();
			photo.setFilename("1700000000000");
			photo.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/photos/7.jpg");
			new BabyBumpBitmapUtils().saveBitmapFromUrl(context, photo);

			// The download replaces the bare stored filename with a full path ending in that name
			// plus .jpg. The file holds exactly the served bytes.
			assertTrue(photo.getFilename().endsWith("/1700000000000.jpg"));
			assertArrayEquals(jpeg, Files.readAllBytes(new File(photo.getFilename()).toPath()));
		} finally {
			server.stop(0);
		}
	}
}
