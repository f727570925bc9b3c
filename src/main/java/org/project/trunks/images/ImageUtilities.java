/*
 * Reads images from file paths, byte arrays or streams through ImageIO, scales them onto RGB
 * buffers, converts between AWT Image and BufferedImage, and draws fixed shapes and text that are
 * written out as PNG files. The path overload of draw reads the file with getImageBytes, decodes
 * the bytes with getBufferedImage and draws on the result. The stream overload of resizeImage
 * decodes the stream and then delegates to the Image overload, which copies through
 * toBufferedImage.
 */
package org.project.trunks.images;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.utilities.FileUtilities;

public class ImageUtilities
{
	private static Log log = LogFactory.getLog(ImageUtilities.class);

	/**
	 * A read error is only printed, so the Image overload then receives null; ImageIO.read also
	 * returns null when no reader recognises the data.
	 */
	public static BufferedImage resizeImage(InputStream is, int scaledWidth, int scaledHeight, boolean preserveRatio, boolean keepIfSmaller)
	{
		Image image = null;
		try {
			image = ImageIO.read(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return resizeImage(image, scaledWidth, scaledHeight, preserveRatio, keepIfSmaller);
	}

	/**
	 * Without preserveRatio the image is stretched to exactly scaledWidth x scaledHeight, and
	 * keepIfSmaller is consulted only when preserveRatio is set.
	 */
	public static BufferedImage resizeImage(Image image, int scaledWidth, int scaledHeight, boolean preserveRatio, boolean keepIfSmaller)
	{
		double imageHeight = image.getHeight(null);
		double imageWidth  = image.getWidth(null);

		if (preserveRatio) {
			if (keepIfSmaller && (imageHeight <= scaledHeight) && (imageWidth <= scaledWidth)) {
				log.debug("<<<<< ImageUtilities.resizeImage - no need to resize, image size is " + imageWidth + "x" + imageHeight + " (scaled size is " + scaledWidth + "x" + scaledHeight + ")");
				// Null, not the original, signals that the image already fits, so callers must
				// fall back to their own copy.
				return null;
			}
	
			// The side with the larger shrink ratio keeps its target and the other is reduced:
			// 800x400 into 200x200 gives ratios 2 and 4, so the else branch sets height to
			// 200*400/800 = 100, giving 200x100.
			if ((imageHeight / scaledHeight) > (imageWidth / scaledWidth)) {
				scaledWidth = (int) ((scaledHeight * imageWidth) / imageHeight);	
			} else {
				scaledHeight = (int)((scaledWidth * imageHeight) / imageWidth);
			}
		}

		BufferedImage inputBufImage = toBufferedImage(image);

		// The output is plain RGB, which the JPEG writer accepts whatever the source type.
		BufferedImage outputBufImage = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_RGB);

		Graphics2D g2d = outputBufImage.createGraphics ();
		g2d.drawImage(inputBufImage, 0, 0, scaledWidth, scaledHeight, null);
		g2d.dispose();

		log.debug("<<<<< ImageUtilities.resizeImage - image " + imageWidth + "x" + imageHeight + " => " + scaledWidth + "x" + scaledHeight);

		return outputBufImage;
	}

	/**
	 * An existing BufferedImage is returned as the same object, so drawing on the result changes
	 * the input; other images are copied into a new ARGB buffer of the same size.
	 */
	public static BufferedImage toBufferedImage(Image img)
	{
		BufferedImage bimage;
		if (img instanceof BufferedImage) {
			bimage = (BufferedImage) img;
		} else {
			bimage = new BufferedImage(img.getWidth(null),
									   img.getHeight(null),
									   BufferedImage.TYPE_INT_ARGB);

			Graphics2D bGr = bimage.createGraphics();
			bGr.drawImage(img, 0, 0, null);
			bGr.dispose();
		}

		return bimage;
	}

	public static Image toImage(BufferedImage bufferedImage) 
	{
		return java.awt.Toolkit.getDefaultToolkit().createImage(bufferedImage.getSource());
	}

	/**
	 * Any failure, including a missing file, is rethrown as a plain Exception that keeps only the
	 * message.
	 */
	public static BufferedImage getBufferedImage(String pathImage) throws Exception
	{
		try {
			return ImageIO.read(new ByteArrayInputStream(getImageBytes(pathImage))); 
		} catch (Throwable e) {
			throw new Exception("ImageUtilities.getBufferedImage - Exception : '" + e.getMessage() + "'");
		}
	}

	public static BufferedImage getBufferedImage(byte[] bytes) throws Exception
	{
		return ImageIO.read(new ByteArrayInputStream(bytes)); 
	}

	public static byte[] getImageBytes(String pathImage) throws Exception
	{
		return FileUtilities.getInputStreamToByteArray(new FileInputStream(new File(pathImage)));
	}

	public static void draw(String pathImage) throws Exception
	{
		draw(ImageUtilities.getImageBytes(pathImage));
	}
	
	public static void draw(byte[] imageBytes) throws Exception
	{
		draw(ImageUtilities.getBufferedImage(imageBytes));
	}

	public static void draw() throws Exception
	{
		BufferedImage bufImage = new BufferedImage(300, 400, BufferedImage.TYPE_3BYTE_BGR);
		if (bufImage == null) {
			throw new Exception("BufferedImage is null");
		}
		Graphics2D g2d = bufImage.createGraphics();

		g2d.setBackground(Color.white);

		g2d.setColor(new Color(0x87A8C2));
		g2d.drawLine(10, 120, 220, 120);

		g2d.dispose();

		File FileDestImage = new File("d://temp//image3.png");
		ImageIO.write(bufImage, "PNG", FileDestImage);
	}

	/**
	 * Draws directly on the given image, so the caller's buffer is altered, then writes it as PNG;
	 * failures are rethrown with only their message.
	 */
	public static void draw(BufferedImage bufImage) throws Exception
	{
		try {
			Graphics2D g2d = bufImage.createGraphics();

			g2d.setColor(Color.red);
			g2d.fill (new Ellipse2D.Float (10, 0, 200, 100));

			g2d.setColor(Color.GREEN);
			g2d.drawLine(10,150,220,250);

			g2d.setColor(new Color(0x87A8C2));
			g2d.drawLine(10,120,220,120);
			
			g2d.drawString("Trunks", 30, 300);
			
			g2d.dispose();

			File FileDestImage = new File("d://temp//image2.png");
			ImageIO.write(bufImage, "PNG", FileDestImage);
		}  catch (Exception e) {
			throw new Exception("ImageUtilities.draw - Exception : '" + e.getMessage() + "'");
		}
	}
}
