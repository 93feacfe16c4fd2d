/*
 * Compiles the Media example and a generated a.B class into a temporary directory once, then
 * starts each program through RunConsole.main with that directory as -p plus a -c class name or a
 * -f/-w source path. Tests find the program's window by its title and type into its text pane as
 * key events. They then poll until the pane holds the expected text. The frame field connects
 * inicia, which sets it, to fecha, which disposes it after each test, so later title searches skip
 * that window.
 */
package br.senai.sp.info132.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts learner's programs through RunConsole.main and types into their windows as a person would.
 */
public class ConsoleTest {

	private static File classes;
	private JFrame frame;

	@BeforeClass
	public static void compila() throws Exception {
		Path fontes = Files.createTempDirectory("fontes");
		Path ola = fontes.resolve("a/B.java");
		Files.createDirectories(ola.getParent());
		Files.writeString(ola, "package a; public class B extends br.senai.sp.info132.console.Programa {"
				+ " public void inicio() { escrevaL(\"Olá\"); } }");
		classes = Files.createTempDirectory("classes").toFile();
		// Classpath where Programa was loaded from, so javac can resolve the superclass of both
		// sources.
		String cp = new File(Programa.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-encoding", "UTF-8", "-cp", cp,
				"-d", classes.getPath(), "examples/Media.java", ola.toString());
		// Zero means both sources compiled; every test depends on these classes.
		assertEquals(0, rc);
	}

	@After
	public void fecha() throws Exception {
		if ( frame != null )
			SwingUtilities.invokeAndWait(frame::dispose);
	}

	@Test
	public void exemploCompleto() throws Exception {
		JTextPane tela = inicia("Media", "-p", classes.getPath(), "-c", "Media");
		// The pane shows each prompt, then "#", then the typed text; (7,5 + 8) / 2 gives 7,75,
		// with a comma as the decimal separator.
		digita(tela, "Ana", "b", "2", "7,5", "8");
		confere(tela, "Nome # Ana\nTurma # b\nQuantas notas # 2\nNota 1 # 7,5\nNota 2 # 8\n"
				+ "Aluno: Ana turma b\nMédia das 2 notas: 7,75\n");
	}

	@Test
	public void regrasDaLeitura() throws Exception {
		JTextPane tela = inicia("Media", "-p", classes.getPath(), "-c", "Media");
		// Three backspaces leave "Ana" after "Bo". An empty line re-asks Turma. "1.000" is
		// rejected as an integer, while "1.234,5" is a valid real, so the average of one note
		// prints as 1.234,50.
		digita(tela, "Bo\b\b\bAna", "", "b", "1.000", "1", "1.234,5");
		confere(tela, "Nome # Ana\nTurma # \nNada foi digitado\nTurma # b\n"
				+ "Quantas notas # 1.000\nNúmero inválido\nQuantas notas # 1\nNota 1 # 1.234,5\n"
				+ "Aluno: Ana turma b\nMédia das 1 notas: 1.234,50\n");
	}

	@Test
	public void nomePorArquivoFonte() throws Exception {
		String sep = File.separator;
		confere(inicia("a.B", "-p", classes.getPath(), "-f", "a" + sep + "B.java"), "Olá\n");
		// Disposes the first window so the second search by the same title finds the new one.
		fecha();
		confere(inicia("a.B", "-p", classes.getPath(), "-w", "proj" + sep + "src" + sep + "a" + sep + "B.java"), "Olá\n");
	}

	@Test
	public void usoSemNome() {
		PrintStream out = System.out;
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		// The usage text goes to standard output, so it is captured here and restored in finally.
		System.setOut(new PrintStream(saida));
		try {
			RunConsole.main(new String[] { "-p", classes.getPath() });
		} finally {
			System.setOut(out);
		}
		assertTrue(saida.toString().startsWith("Faltam parametros\n\nUso:\njava -jar console.jar"));
	}

	@Test
	public void falhaNaCargaMostraDialogo() throws Exception {
		// A source path without .java and a class that does not exist must both end in the failure
		// dialog.
		dialogoDe("-p", classes.getPath(), "-f", "a" + File.separator + "B");
		dialogoDe("-p", classes.getPath(), "-c", "a.Nada");
	}

	private void dialogoDe(String... args) throws Exception {
		// Main runs on another thread so this one can close the dialog even if main has not
		// returned; the join waits at most ten seconds.
		Thread t = new Thread(() -> RunConsole.main(args));
		t.start();
		JDialog dialogo = espera(() -> {
			for ( Window w : Window.getWindows() )
				if ( w instanceof JDialog && w.isShowing() )
					return (JDialog) w;
			return null;
		});
		JOptionPane painel = (JOptionPane) dialogo.getContentPane().getComponent(0);
		assertEquals("Falha na Execução do Programa", painel.getMessage());
		SwingUtilities.invokeAndWait(dialogo::dispose);
		t.join(10000);
	}

	private JTextPane inicia(String titulo, String... args) throws Exception {
		RunConsole.main(args);
		frame = espera(() -> {
			for ( Frame f : Frame.getFrames() )
				if ( f.isDisplayable() && f.getTitle().equals(titulo) )
					return (JFrame) f;
			return null;
		});
		// Expects the frame's first content component to be a scroll pane whose view is the
		// console's text pane.
		return (JTextPane) ((JScrollPane) frame.getContentPane().getComponent(0)).getViewport().getView();
	}

	/** Types each line once the program waits for it, ending it with Enter. */
	private void digita(JTextPane tela, String... linhas) throws Exception {
		// Private flag of Programa, read through reflection; it is true while the program waits
		// for a line.
		Field reading = Programa.class.getDeclaredField("reading");
		reading.setAccessible(true);
		// The last key listener on the pane is taken to be the running program.
		Programa prg = (Programa) tela.getKeyListeners()[tela.getKeyListeners().length - 1];
		for ( String linha : linhas ) {
			// Waits for the program to ask before typing, so keys are not sent before the prompt.
			espera(() -> reading.getBoolean(prg) ? true : null);
			// The appended newline acts as Enter; each character is dispatched as KEY_TYPED on the
			// event thread.
			for ( char c : (linha + "\n").toCharArray() )
				SwingUtilities.invokeAndWait(() -> tela.dispatchEvent(
						new KeyEvent(tela, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c)));
		}
	}

	private void confere(JTextPane tela, String esperado) throws Exception {
		// Polls first so slow output can catch up; after the timeout, the assert reports the
		// actual text.
		espera(() -> tela.getText().equals(esperado) ? true : null);
		assertEquals(esperado, tela.getText());
	}

	/** Polls until the value is there, for at most ten seconds; the last poll's value may be null. */
	private static <T> T espera(Callable<T> valor) throws Exception {
		T v = null;
		// 200 polls of 50 ms give the ten-second limit; the loop stops at the first non-null
		// value.
		for ( int i = 0; i < 200 && (v = valor.call()) == null; i++ )
			Thread.sleep(50);
		return v;
	}

}
