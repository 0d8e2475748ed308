import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import cn.fenroto.Captcha;

/**
 * Makes a captcha, prints its text and writes it to captcha.png and captcha.jpg.
 * Run from the project root after the build: java -cp target/classes example/CaptchaExample.java [width height]
 */
public class CaptchaExample {
	public static void main(String[] args) throws IOException {
		// Exactly two arguments set width and height; any other count uses the default size.
		Captcha captcha = args.length == 2 ? new Captcha(Integer.parseInt(args[0]), Integer.parseInt(args[1]))
				: new Captcha();
		System.out.println(captcha.getName());
		captcha.saveCaptcha("png", "captcha.png");
		// outputCaptcha leaves the stream open, so try-with-resources closes it.
		try (OutputStream out = new FileOutputStream("captcha.jpg")) {
			captcha.outputCaptcha(out);
		}
	}
}
