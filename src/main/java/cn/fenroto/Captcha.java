package cn.fenroto;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * 返回验证码图片属性。包括图片框，和被绘制到图片中的随机字符
 */
public class Captcha {
	// 图片的字体
	private final String[] fontNames = { "宋体", "黑体", "微软雅黑", "华文楷体", "华文隶书", "Proxy 1" };

	private Random random = new SecureRandom(); // 生成随机数
	private int width; // 横向像素宽
	private int height; // 纵向像素高
	private BufferedImage image;
	private String name;

	public Captcha() {
		this.width = 180;
		this.height = 69;
		getVerificationCode();
	}

	/**
	 * Both sizes must be positive, because BufferedImage and random.nextInt(width) reject zero or
	 * negative values.
	 */
	public Captcha(int width, int height) {
		this.width = width;
		this.height = height;
		getVerificationCode();
	}

	// 获取横高尺寸参数，生成对应的图片
	private void getVerificationCode() {
		// 生成图片
		image = new BufferedImage(this.width, this.height, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D graphics2D = (Graphics2D) image.getGraphics(); // 画笔
		graphics2D.setColor(Color.WHITE); // 给图片填充白色
		graphics2D.fillRect(0, 0, width, height);

		// 设置画笔的随机字体
		graphics2D.setFont(getRandomFont());
		// The text, lines and dots are drawn before the border, so the border sits on top of them.
		name = getRandomText(graphics2D, image);
		// 图片添加边框
		graphics2D.setColor(getRandomColor());
		// Using width - 1 and height - 1 keeps the right and bottom border edges inside the image.
		graphics2D.drawRect(0, 0, width - 1, height - 1);
		graphics2D.dispose(); // 释放画笔
	}

	/**
	 * 保存图片到硬盘
	 * 
	 * @param imageType 图片格式
	 * @param path      图片路径，含图片名和扩展名
	 * @throws UncheckedIOException if the file cannot be written or ImageIO has no writer for the type
	 */
	public void saveCaptcha(String imageType, String path) {
		if (imageType == null) {
			imageType = "JPEG";
		}
		if (path == null) {
			path = "./Captcha." + imageType; // 默认保存路径
		}
		try (FileOutputStream outputStream = new FileOutputStream(path)) {
			if (!ImageIO.write(image, imageType, outputStream)) {
				throw new IOException("No ImageIO writer for " + imageType);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The stream is left open, so the caller still owns it and must close it.
	 *
	 * @throws UncheckedIOException if writing to the stream fails
	 */
	public void outputCaptcha(OutputStream out) {
		try {
			ImageIO.write(image, "JPEG", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public BufferedImage getImage() {
		return this.image;
	}

	public String getName() {
		return this.name;
	}

	// 随机颜色
	private Color getRandomColor() {
		int red = random.nextInt(256);
		int green = random.nextInt(256);
		int blue = random.nextInt(256);
		return new Color(red, green, blue);
	}

	// 设置随机字体
	private Font getRandomFont() {
		int index = random.nextInt(fontNames.length); // 随机生成字体索引
		String fontName = fontNames[index]; // 获得字体
		// The font size ranges from 40 to 44.
		int size = random.nextInt(5) + 40;
		return new Font(fontName, Font.BOLD, size);
	}

	// 获取随机字符
	private String getRandomText(Graphics2D graphics2D, BufferedImage bufferedImage) {
		StringBuilder stringBuilder = new StringBuilder();
		// 起始横坐标
		int x = (bufferedImage.getHeight() / 2) - (random.nextInt(5) + 20);
		
		// 循环提取出4个随机字符
		for (int i = 0; i < 4; i++) {
			// 设置画笔颜色
			graphics2D.setColor(getRandomColor());
			int degree = random.nextInt() % 30; // 随机一个数对取余 ，使旋转的角度在-29~29之间

			String code = "23456789abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";// 随机字符集合
			int index = random.nextInt(code.length());
			String text = code.charAt(index) + "";
			stringBuilder.append(text);// 将提取到的四个字符拼接到stringBuilder 中 用来返回 作为图片的name

			// x y 是每个文字开始绘制的坐标点
			FontMetrics fontMetrics = graphics2D.getFontMetrics();
			// 获得文本基准线在画布上的位置
			int baseline = ((bufferedImage.getHeight() - fontMetrics.getHeight()) / 2) + fontMetrics.getAscent();
			// The two draws of 0 to 19 move the baseline by -19 to +19 pixels.
			int y = random.nextInt(20) + baseline - random.nextInt(20); // 对文本基准线作上下的随机偏移调整
			graphics2D.rotate(degree * Math.PI / 180, x, y); // 以（x,y）为圆心，degree*Math.PI / 180 弧度(即degree角度）顺时针旋转
			graphics2D.drawString(text, x, y);// 开始绘制
			// Undoing the rotation keeps later characters, lines and the border unrotated.
			graphics2D.rotate(-degree * Math.PI / 180, x, y);// 画完之后 逆时针旋转 回来
			// The step depends on the baseline, so a baseline of y = 50 moves the next character
			// 40 pixels right.
			x += y - 10;// 下一个字符的起始横坐标在当前基础上增加 y-10
		}

		// 随机画线
		for (int i = 0; i < random.nextInt(5) + 2; i++) {// 画若干条随机线
			graphics2D.setColor(getRandomColor());
			graphics2D.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width),
					random.nextInt(height));// 画线方法
		}

		// 添加随机颜色的噪点
		for (int i = 0; i < random.nextInt(10) + 25; i++) {// 添加噪点
			int x1 = random.nextInt(width);
			int y1 = random.nextInt(height);
			graphics2D.setColor(getRandomColor());
			// nextInt(1) always returns 0, so every noise dot is exactly 2 by 2 pixels.
			int dot_width = 2 + random.nextInt(1) - random.nextInt(1);// 噪点的宽度
			int dot_height = 2 + random.nextInt(1) - random.nextInt(1);// 噪点的高度

			graphics2D.fillRect(x1, y1, dot_width, dot_height);

		}

		return stringBuilder.toString();
	}
}
