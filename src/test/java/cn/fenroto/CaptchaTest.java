/*
 * Checks Captcha's public behaviour: the default and sized constructors, saving to a file, writing
 * to a stream, the border colour and the characters of the name. The file tests cover bad paths,
 * bad formats and the fallback taken when the format and path are null. The stream test checks
 * that output is written without closing the stream and that write failures surface unchecked.
 */
package cn.fenroto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CaptchaTest {
	/**
	 * Any character of a name that is missing from this set fails
	 * namesHoldOnlyCharactersFromTheSet.
	 */
	private static final String CODE = "23456789abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";

	private static void assertSize(BufferedImage image, int width, int height) {
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
	}

	@Test
	void makesPictureOfGivenSizeWithFourCharacters() {
		Captcha captcha = new Captcha();
		assertSize(captcha.getImage(), 180, 69);
		assertEquals(4, captcha.getName().length());
		Captcha sized = new Captcha(120, 40);
		assertSize(sized.getImage(), 120, 40);
		assertEquals(4, sized.getName().length());
	}

	@Test
	void savesReadablePicture(@TempDir Path dir) throws IOException {
		Captcha captcha = new Captcha();
		File file = dir.resolve("captcha.png").toFile();
		captcha.saveCaptcha("png", file.getPath());
		assertSize(ImageIO.read(file), 180, 69);
		// A directory cannot be opened as a file, and "none" names no image format, so both must
		// come back as UncheckedIOException.
		assertThrows(UncheckedIOException.class, () -> captcha.saveCaptcha("png", dir.toString()));
		assertThrows(UncheckedIOException.class, () -> captcha.saveCaptcha("none", file.getPath()));

		// With null format and path the picture lands in the working directory, so finally removes
		// it even when the read assertion fails.
		File fallback = new File("./Captcha.JPEG");
		try {
			captcha.saveCaptcha(null, null);
			assertSize(ImageIO.read(fallback), 180, 69);
		} finally {
			Files.deleteIfExists(fallback.toPath());
		}
	}

	@Test
	void writesJpegToStreamLeftOpen() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A one-element array lets the anonymous stream record a close() call, since it can only
		// capture effectively final locals.
		boolean[] closed = { false };
		new Captcha().outputCaptcha(new FilterOutputStream(bytes) {
			@Override
			public void close() {
				closed[0] = true;
			}
		});
		assertFalse(closed[0]);
		assertSize(ImageIO.read(new ByteArrayInputStream(bytes.toByteArray())), 180, 69);
		assertThrows(UncheckedIOException.class, () -> new Captcha().outputCaptcha(new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("disk full");
			}
		}));
	}

	@Test
	void drawsBorderLast() {
		// Fifty pictures are checked because each one may differ; all four corners must share one
		// colour.
		for (int i = 0; i < 50; i++) {
			BufferedImage image = new Captcha(60, 20).getImage();
			int corner = image.getRGB(0, 0);
			assertEquals(corner, image.getRGB(59, 0));
			assertEquals(corner, image.getRGB(0, 19));
			assertEquals(corner, image.getRGB(59, 19));
		}
	}

	@Test
	void namesHoldOnlyCharactersFromTheSet() {
		for (int i = 0; i < 50; i++) {
			String name = new Captcha().getName();
			for (char c : name.toCharArray()) {
				assertTrue(CODE.indexOf(c) >= 0, name);
			}
		}
	}
}
