import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/*

Dateidialog sowie Lesen und Schreiben von Texten (UTF-8)

*/
public class IO {
	static JFileChooser chooser = new JFileChooser();
	// Pfad der gewaehlten Datei, null bei Abbruch
	static String path;

	static void setCurrentDirectory(String directory) {
		chooser.setCurrentDirectory(new File(directory));
	}

	// Verzeichnisse und Dateien mit dieser Endung
	static void setFileFilter(String ending) {
		chooser.setFileFilter(new FileNameExtensionFilter("*."+ending, ending));
	}

	// Modaler Dialog ueber dem Knopf, mit dessen Text auf dem Bestaetigungsknopf
	static void openDialog(JButton b) {
		path = chooser.showDialog(b, b.getText()) == JFileChooser.APPROVE_OPTION ?
			chooser.getSelectedFile().getPath() : null;
	}

	static String getPath() {
		return path;
	}

	// Ungeprueft: wirft bei null oder unlesbarer Datei
	static String getTextFromFile(String path) {
		try {
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static void putTextToFile(String path, String text) {
		try {
			Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
