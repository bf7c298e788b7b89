/*
 * Builds a book through the UI, compiles it into an apk in a temporary folder and opens the result
 * with the JDK jar reader. It checks the signatures, the binary manifest and the encoded content
 * files. read pulls one entry's bytes, and reading every entry is what makes the verifying JarFile
 * fill getCodeSigners. The second test swaps in a template with its own manifest and picture and
 * deletes a page picture before compiling.
 */
package ir.syvelio.book_maker;

import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pxb.android.axml.AxmlReader;
import pxb.android.axml.AxmlVisitor;
import pxb.android.axml.NodeVisitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompileTest extends AppTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static byte[] read(JarFile jar, JarEntry entry) throws Exception {
		InputStream in = jar.getInputStream(entry);
		byte[] data = in.readAllBytes();
		in.close();
		return data;
	}

	@Test
	public void bookIsCompiledIntoASignedApk() throws Exception {
		startMain();
		newBook("کتاب من", "علی");
		click(R.id.mnu_list);
		add("یک");
		write(0, "متن یک");
		add("دو");
		row(1, PAGE);
		((EditText) dialog().findViewById(R.id.txt_text)).setText("عکس ");
		((EditText) dialog().findViewById(R.id.txt_text)).setSelection(4);
		// Selection 4 is the end of the four-character text, so the first picture's marker "[1]"
		// is appended, as the later check of 1.txt shows.
		insertPicture();
		dialog().findViewById(R.id.btn_save).performClick();
		main.onBackPressed();

		click(R.id.mnu_compile);
		// Compiling with an empty apk name marks the name field with txtborder1 and starts no
		// chooser.
		click(R.id.btn_ok1);
		assertEquals(R.drawable.txtborder1,
				shadowOf(main.findViewById(R.id.txt_name1).getBackground()).getCreatedFromResId());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		type(R.id.txt_name1, "mybook");
		// choose answers the folder chooser with the temporary root, where the apk is written as
		// mybook.apk.
		choose(R.id.btn_ok1, folder.getRoot().getPath());
		messageTitle("ایجاد کتاب");
		assertTrue(text(dialog(), R.id.txt_msg_text).contains("mybook.apk"));
		assertNotNull(main.findViewById(R.id.mnu_new));

		JarFile apk = new JarFile(new File(folder.getRoot(), "mybook.apk"), true);
		Enumeration<JarEntry> entries = apk.entries();
		int signed = 0;
		while (entries.hasMoreElements()) {
			JarEntry entry = entries.nextElement();
			read(apk, entry);
			// Entries under META-INF hold the signature itself, so only the other entries must
			// carry signers.
			if (!entry.getName().startsWith("META-INF/")) {
				assertNotNull(entry.getName(), entry.getCodeSigners());
				signed++;
			}
		}
		assertTrue(signed > 20);

		final List<String> manifest = new ArrayList<String>();
		// The visitor walks the binary manifest: root attributes give the package, and only the
		// application child is entered for its label, so the list ends up as package then label.
		new AxmlReader(read(apk, apk.getJarEntry("AndroidManifest.xml"))).accept(new AxmlVisitor() {
			@Override
			public NodeVisitor child(String ns, String name) {
				return new NodeVisitor() {
					@Override
					public void attr(String ns, String name, int resourceId, int type, Object obj) {
						if (name.equals("package"))
							manifest.add(obj.toString());
					}

					@Override
					public NodeVisitor child(String ns, String name) {
						return !name.equals("application") ? null : new NodeVisitor() {
							@Override
							public void attr(String ns, String name, int resourceId, int type, Object obj) {
								if (name.equals("label"))
									manifest.add(obj.toString());
							}
						};
					}
				};
			}
		});
		assertEquals("[ir.book.mybook, کتاب من]", manifest.toString());

		// list.txt holds the encoded page count and then one encoded title per line, in page
		// order.
		String[] list = new String(read(apk, apk.getJarEntry("assets/content/list.txt")), "UTF-8").split("\n");
		assertEquals("2", MainActivity.decode(list[0]));
		assertEquals("یک", MainActivity.decode(list[1]));
		assertEquals("دو", MainActivity.decode(list[2]));
		assertEquals("متن یک", MainActivity.decode(new String(read(apk, apk.getJarEntry("assets/content/0.txt")), "UTF-8")));
		assertEquals("عکس [1]", MainActivity.decode(new String(read(apk, apk.getJarEntry("assets/content/1.txt")), "UTF-8")));
		String config = new String(read(apk, apk.getJarEntry("assets/content/config.txt")), "UTF-8");
		assertEquals("کتاب من", MainActivity.decode(config.split("\n")[0]));
		// The picture saved as 1.png is copied into the apk's assets under img.
		assertNotNull(apk.getJarEntry("assets/img/1.png"));
		assertNotNull(apk.getJarEntry("res/drawable/splash.png"));
		apk.close();
	}

	@Test
	public void aTemplateWithItsOwnManifestAndPicturesAndAMissingPagePictureCompile() throws Exception {
		startMain();
		newBook("کتاب", "علی");
		click(R.id.mnu_list);
		add("یک");
		row(0, PAGE);
		insertPicture();
		dialog().findViewById(R.id.btn_save).performClick();
		main.onBackPressed();
		// Deleting the page picture checks that compiling still completes and leaves
		// assets/img/1.png out.
		new File(main.getFilesDir(), "1.png").delete();
		// the template as aapt leaves it, with a manifest and pictures of its own
		File bb2 = new File(main.getFilesDir().getParentFile(), "bb2.apk");
		JarFile shipped = new JarFile("src/main/assets/bb2.apk");
		ZipOutputStream template = new ZipOutputStream(new FileOutputStream(bb2));
		for (JarEntry entry : Collections.list(shipped.entries())) {
			template.putNextEntry(new ZipEntry(entry.getName()));
			template.write(read(shipped, entry));
		}
		// The copy of the shipped template gets two extra entries of 1000 zero bytes, a manifest
		// and an author picture, which the compiled apk must not keep.
		for (String name : new String[] { "AndroidManifest.xml", "res/drawable/author.png" }) {
			template.putNextEntry(new ZipEntry(name));
			template.write(new byte[1000]);
		}
		template.close();
		shipped.close();

		click(R.id.mnu_compile);
		type(R.id.txt_name1, "mybook");
		choose(R.id.btn_ok1, folder.getRoot().getPath());
		messageTitle("ایجاد کتاب");
		JarFile apk = new JarFile(new File(folder.getRoot(), "mybook.apk"));
		// The apk's author picture must equal the book's own file, not the template's zero bytes.
		assertArrayEquals(Files.readAllBytes(new File(main.getFilesDir(), "author.png").toPath()),
				read(apk, apk.getJarEntry("res/drawable/author.png")));
		// ISO-8859-1 maps each byte to one char, so the package name can be searched in the binary
		// manifest.
		assertTrue(new String(read(apk, apk.getJarEntry("AndroidManifest.xml")), "ISO-8859-1").contains("ir.book.mybook"));
		assertNull(apk.getJarEntry("assets/img/1.png"));
		apk.close();
	}
}
