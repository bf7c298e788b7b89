/*
 * Produces a signed copy of a zip in one pass. setKeys must run before signZip, which uses the key
 * and template it stores, and the public key given to setKeys is not kept.
 */
package kellinwood.security.zipsigner;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the zip signer of the same name, which no registry serves. It signs an apk as JAR
 * signing does: META-INF/MANIFEST.MF holds each entry's SHA-256 digest, NAME.SF the digests of
 * the manifest and of its sections, and NAME.RSA the signature block template followed by the
 * SHA256withRSA signature of the .SF file. The template is a PKCS#7 signature block made for the
 * same certificate, with SHA-256 and no signed attributes, cut before its signature bytes.
 */
public class ZipSigner {

	private String keyName;
	private PrivateKey privateKey;
	private byte[] sigBlockTemplate;

	public ZipSigner() throws ClassNotFoundException, IllegalAccessException,
			InstantiationException {
	}

	public X509Certificate readPublicKey(URL url) throws IOException, GeneralSecurityException {
		InputStream in = url.openStream();
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		} finally {
			in.close();
		}
	}

	/** Reads an unencrypted PKCS#8 RSA key; the password is not used. */
	public PrivateKey readPrivateKey(URL url, String password) throws IOException,
			GeneralSecurityException {
		return KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(readContentAsBytes(url)));
	}

	public byte[] readContentAsBytes(URL url) throws IOException {
		InputStream in = url.openStream();
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	public void setKeys(String name, X509Certificate publicKey, PrivateKey privateKey,
			byte[] signatureBlockTemplate) {
		this.keyName = name.toUpperCase();
		this.privateKey = privateKey;
		this.sigBlockTemplate = signatureBlockTemplate;
	}

	public void signZip(String inputZipFilename, String outputZipFilename) throws IOException,
			GeneralSecurityException {
		ZipFile in = new ZipFile(inputZipFilename);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outputZipFilename));
		try {
			StringBuilder manifest = new StringBuilder("Manifest-Version: 1.0\r\nCreated-By: ZipSigner\r\n\r\n");
			StringBuilder sf = new StringBuilder();
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			List<ZipEntry> signed = new ArrayList<ZipEntry>();
			Enumeration<? extends ZipEntry> entries = in.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Directories and all META-INF entries are left out of both the digests and the
				// output, so any earlier signature files are dropped from the copy.
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/"))
					continue;
				signed.add(entry);
				byte[] data = readAll(in.getInputStream(entry));
				String section = "Name: " + entry.getName() + "\r\nSHA-256-Digest: "
						+ base64(md.digest(data)) + "\r\n\r\n";
				manifest.append(section);
				sf.append("Name: " + entry.getName() + "\r\nSHA-256-Digest: "
						+ base64(md.digest(section.getBytes("UTF-8"))) + "\r\n\r\n");
			}
			byte[] manifestBytes = manifest.toString().getBytes("UTF-8");
			byte[] sfBytes = ("Signature-Version: 1.0\r\nCreated-By: ZipSigner\r\nSHA-256-Digest-Manifest: "
					+ base64(md.digest(manifestBytes)) + "\r\n\r\n" + sf).getBytes("UTF-8");
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(privateKey);
			signature.update(sfBytes);
			ByteArrayOutputStream block = new ByteArrayOutputStream();
			block.write(sigBlockTemplate);
			block.write(signature.sign());

			writeEntry(out, "META-INF/MANIFEST.MF", manifestBytes);
			writeEntry(out, "META-INF/" + keyName + ".SF", sfBytes);
			writeEntry(out, "META-INF/" + keyName + ".RSA", block.toByteArray());
			for (ZipEntry entry : signed) {
				ZipEntry copy = new ZipEntry(entry.getName());
				copy.setMethod(entry.getMethod());
				// ZipOutputStream requires size, compressed size and CRC before putNextEntry for
				// STORED entries.
				if (entry.getMethod() == ZipEntry.STORED) {
					copy.setSize(entry.getSize());
					copy.setCompressedSize(entry.getSize());
					copy.setCrc(entry.getCrc());
				}
				out.putNextEntry(copy);
				out.write(readAll(in.getInputStream(entry)));
				out.closeEntry();
			}
		} finally {
			out.close();
			in.close();
		}
	}

	private static void writeEntry(ZipOutputStream out, String name, byte[] data) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		out.write(data);
		out.closeEntry();
	}

	private static String base64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
