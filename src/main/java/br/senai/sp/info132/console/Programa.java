/*
 * Base class for console-style programs shown in a Swing text pane. A subclass implements inicio;
 * RunConsole calls init to build the window, then runs inicio on a separate thread. Output methods
 * append formatted text at the end of the document. Input methods print a prompt, set the volatile
 * reading flag and block until keyTyped, on the event dispatch thread, clears it on Enter.
 * Meanwhile each accepted keystroke goes into the shared buffer and is echoed in bold.
 */
package br.senai.sp.info132.console;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

@SuppressWarnings("serial")
public abstract class Programa implements KeyListener, CaretListener{
	private JPanel contentPane;
	private JScrollPane scrollPane;
	private MyTextPane textPane;
	/**
	 * Line being typed; a new one is created by each leTexto call, filled by keyTyped and read
	 * back once reading turns false.
	 */
	private StringBuilder buffer; 
	/**
	 * Volatile because keyTyped writes it on the event thread while the waiting thread polls it.
	 */
	private volatile boolean reading = false;
	/**
	 * Parses reals in Brazilian style, comma decimal and dot grouping, so "1.234,5" yields 1234.5.
	 */
	private NumberFormat fmtd = NumberFormat.getNumberInstance(new Locale("pt","BR") );


	
	/**
	 * Cria e exibe a janela do console.
	 */
	public void  init(String titulo) {
		JFrame frame = new JFrame(titulo);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setBounds(100, 100, 450, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		frame.setContentPane(contentPane);
		
		scrollPane = new JScrollPane();
		textPane = new MyTextPane();
		// Not editable, so keys never insert text directly; keyTyped echoes the accepted
		// characters itself.
		textPane.setEditable(false);
		textPane.addKeyListener(this);
		scrollPane.setViewportView(textPane);
		
		GroupLayout gl_contentPane = new GroupLayout(contentPane);
		gl_contentPane.setHorizontalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, gl_contentPane.createSequentialGroup()
					.addContainerGap()
					.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 428, Short.MAX_VALUE)
					.addContainerGap())
		);
		gl_contentPane.setVerticalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addContainerGap()
					.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 256, Short.MAX_VALUE)
					.addContainerGap())
		);
		contentPane.setLayout(gl_contentPane);
		frame.setLocationRelativeTo(null);
		textPane.getCaret().setVisible(true);
		textPane.addCaretListener(this);
		
		frame.setVisible(true);
	}
	
	/**
	 * Program body of the subclass; it runs outside the event thread, so it may block in the read
	 * methods.
	 */
	public abstract void inicio();


	@Override
	public void keyPressed(KeyEvent ev) {}

	@Override
	public void keyReleased(KeyEvent ev) {}
	
	/**
	 * Acts only while reading. Enter ends the line. Delete or Backspace removes the last buffered
	 * character and its echo, but only if the buffer is non-empty, so the prompt is never erased.
	 * Letters, digits, space characters, '.', ',' and '-' are buffered and echoed. Anything else
	 * is ignored.
	 */
	@Override
	public void keyTyped(KeyEvent ev) {
		//recebe o evento de so de tecla type pressionada (tecla de pressionada sem libera)		
		if ( reading ) {
			char c = ev.getKeyChar();
			if ( c == '\n' ) {
				reading = false;
				escreva("\n");
				ev.consume();
			}
			else
			if ( c == KeyEvent.VK_DELETE || c == KeyEvent.VK_BACK_SPACE ) {
				if ( buffer.length() > 0 ) {
					buffer.deleteCharAt(buffer.length()-1);
					apaga(1);
				}
			}
			else
			if (  Character.isAlphabetic(c) 
			   || Character.isDigit(c) 
			   || Character.isSpaceChar(c)
			   || c == '.' || c== ',' || c=='-' ) {
				buffer.append(c);
				escrevaBold( String.valueOf( c ) );
			}

		}
		ev.consume(); // consome o evento não passando para o proximo componete
	}

	/**
	 * Builds the prompt only from String, Integer and Double arguments; other types such as
	 * Character are dropped. A Double 1234.5 shows as "1.234,50".
	 */
	public String leTexto(Object... txt) {
		String ret = "";
		String txtAux = "";
		for(Object obj: txt) {
			if ( obj instanceof String ) 
				txtAux += String.format( "%s" , obj );
			else if ( obj instanceof Integer ) 
				txtAux += String.format( "%d" , obj );
			else if ( obj instanceof Double ) 
				txtAux += String.format( new Locale("pt","BR") , "%,.2f", obj );
				
		}
		
		// Repeats, reprinting the prompt, only when the join is interrupted.
		while ( true )
		try {
			escreva(txtAux+"# ");
			buffer = new StringBuilder();
			reading = true;
			textPane.fireCaretUpdate();
			
			// Polls the flag with a 90-nanosecond sleep; join blocks the caller until Enter. The
			// caller must not be the event dispatch thread, or keyTyped could never run.
			Thread t = new Thread(() -> {
				while ( reading	)
					try {
						Thread.sleep(0,90); //espera até que a variável reading termine false
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
			});
			t.start();
			t.join();
			
			ret = buffer.toString();
			
			break;

		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Asks again until something is typed and returns the first character only, so "xyz" gives
	 * 'x'.
	 */
	public char leCaracter(Object... txt) {
		char ret = '\0';
		
		while( true ) {
			String texto = leTexto(txt);
			if ( texto.length() > 0 ) {
				ret = texto.charAt(0);
				break;
			}
			else
				escrevaErro("Nada foi digitado");
		}
		
		return ret;
	}
	
	/**
	 * Integer input goes through parseInt, so "1.000" or "12,5" is rejected. Other types use fmtd,
	 * which parses a leading number and ignores the rest, so "12,5abc" gives 12.5. Each rejection
	 * prints a red message and asks again.
	 */
	private Number leNumber(Class<?> type, Object... txt) {
		Number ret = 0;
		
		while ( true )
		try {
			if ( type.equals(Integer.class))
				ret = Integer.parseInt(leTexto(txt));
			else
				ret = fmtd.parse(leTexto(txt));
			break;
		}catch(NumberFormatException ex) {
			escrevaErro("Número inválido");
		} catch (ParseException ex) {
			escrevaErro("Número inválido");
		}	
		
		return ret;
	}
	
	public Integer leInteiro(Object... txt) {
		return leNumber(Integer.class, txt).intValue();
	}

	public Double leReal(Object... txt) {
		return leNumber(Double.class, txt).doubleValue();
	}
	
	/**
	 * Removes qtd characters starting one before the end, so only qtd 1 stays inside the document;
	 * keyTyped checks the buffer first so an echoed character exists.
	 */
	private synchronized void apaga(int qtd) {
		 try {
			Document doc = textPane.getDocument();
			doc.remove( doc.getLength()-1 , qtd );
			textPane.setCaretPosition(doc.getLength() );
		} catch (BadLocationException ex) {
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Same as escreva but ends with a line break.
	 */
	public void escrevaL(Object... txt) {
		escreva( true , txt );
	
	}

	public void escreva(Object... txt) {
		escreva( false , txt );
	}

	/**
	 * Appends the message in red followed by a line break.
	 */
	private synchronized void escrevaErro(String txt) {
		try {
			Document doc = textPane.getDocument();
			SimpleAttributeSet attr = new SimpleAttributeSet();
			StyleConstants.setForeground( attr , Color.red);
			doc.insertString(doc.getLength(), txt+"\n", attr );
			textPane.setCaretPosition(doc.getLength());
		} catch (BadLocationException ex) {
			ex.printStackTrace();
		}
	}

	private synchronized void escrevaBold(String txt) {
		try {
			Document doc = textPane.getDocument();
			SimpleAttributeSet attr = new SimpleAttributeSet();
			StyleConstants.setBold( attr , true);
			doc.insertString(doc.getLength(), txt, attr );
			textPane.setCaretPosition(doc.getLength());
		} catch (BadLocationException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Strings and Characters are appended as they are. Integers have no grouping. Doubles get
	 * grouping and two decimals, so 1234.5 becomes "1.234,50". Other types such as Long are
	 * dropped. Synchronized like the other writers, so the program thread and the event thread
	 * never change the document at the same time.
	 */
	private synchronized void escreva(boolean newLine,Object... txtAux) {
		try {
			String txt = "";
			for(Object obj: txtAux) {
				if ( obj instanceof String ) 
					txt += String.format( "%s" , obj );
				else if ( obj instanceof Character ) 
					txt += String.format( "%c" , obj );
				else if ( obj instanceof Integer ) 
					txt += String.format( new Locale("pt","BR") , "%d" , obj );
				else if ( obj instanceof Double ) 
					txt += String.format( new Locale("pt","BR") , "%,.2f", obj );
					
			}
			if ( newLine ) 
				txt += "\n";
			Document doc = textPane.getDocument();
			doc.insertString(doc.getLength(), txt, null );
			textPane.setCaretPosition(doc.getLength());
		} catch (BadLocationException ex) {
			ex.printStackTrace();
		}
	}
	

	@Override
	public void caretUpdate(CaretEvent e) {}


	/**
	 * Makes fireCaretUpdate callable from leTexto. The event reports the current caret position as
	 * both dot and mark, meaning no selection.
	 */
	class MyTextPane extends JTextPane{		
		
		private static final long serialVersionUID = 9093322469319423229L;
		
		public void fireCaretUpdate() {
			
			CaretEvent ev = new CaretEvent (this) {

				private static final long serialVersionUID = -2530206420392818413L;

				@Override
				public int getMark() {
					return MyTextPane.this.getCaretPosition();
				}

				@Override
				public int getDot() {
					return MyTextPane.this.getCaretPosition();
				}
				
			};
			super.fireCaretUpdate(ev);
		}
	}	
	
}
