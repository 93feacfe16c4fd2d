/*
 * Entry point that works out a class name from command-line flags. It loads that class through
 * ConsoleClassLoader from the given directory, which defaults to the working directory. It then
 * casts the new instance to Programa, opens its window, and starts its inicio on a new thread.
 */
package br.senai.sp.info132.console;

import javax.swing.JOptionPane;

public class RunConsole {

	public static void main(String[] args) {
		String fileName = "";
		String classPath = System.getProperty("user.dir"); 
		String className = "";
		String srcName	 = "";
		
		final String fileSeparator = System.getProperty("file.separator");
		
		// Each flag takes the next argument as its value, and unknown arguments are ignored. A
		// flag given last with no value throws ArrayIndexOutOfBoundsException, which the catch
		// below does not list.
		for ( int i=0; i < args.length ; i++) {
			String txt = args[i];
			
			if ( txt.equals("-f") ) {
				fileName = args[++i];
			}
			else
			if ( txt.equals("-p") ) {
				classPath = args[++i];
			}
			else
			if ( txt.equals("-c") ) {
				className = args[++i];
			}
			else
			if ( txt.equals("-w") ) {
				srcName = args[++i];
			}
		}
		
		try {
			// -w takes precedence over -f, and both override -c.
			if ( !srcName.isEmpty() ) {
				// With "/" as separator, "proj/src/a/b/Prog.java" skips past "src/" and gives
				// "a.b.Prog". A name without ".java" makes substring throw
				// StringIndexOutOfBoundsException, which is caught below.
				if ( srcName.indexOf("src"+fileSeparator) == -1 )
					className = srcName.substring(0,srcName.indexOf(".java")).replace(fileSeparator, ".");
				else
					className = srcName.substring( srcName.indexOf("src"+fileSeparator) + 4 , srcName.indexOf(".java")).replace(fileSeparator, ".");
			}
			else
			if ( !fileName.isEmpty() ) {
				className = fileName.substring(0,fileName.indexOf(".java")).replace(fileSeparator, ".");
			}
		

			// classPath is empty only if -p was given an empty value.
			if ( className.isEmpty() || classPath.isEmpty() ) {
				System.out.println("Faltam parametros\n\nUso:\njava -jar console.jar (-c className | -f sourceFile) [ -p classpath ]");
			}
			else
				new RunConsole(className,classPath);
		}catch(ClassNotFoundException | InstantiationException | IllegalAccessException | StringIndexOutOfBoundsException ex) {
			JOptionPane.showMessageDialog(null, "Falha na Execução do Programa");
			ex.printStackTrace();
		}
		
	}

	public RunConsole( String prgName , String classPath ) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		
		ClassLoader loader = new ConsoleClassLoader(classPath);
		// Initializes the class while loading. It must have an accessible no-argument constructor
		// and extend Programa; otherwise the cast fails with ClassCastException.
		Class<?> clazz =  Class.forName(prgName , true , loader );
		Programa prg;
		prg = (Programa) clazz.newInstance();
		prg.init(prgName);
		
		// Runs the program off the main thread, where its blocking reads wait on keystrokes
		// delivered by the event thread.
		new Thread( () -> {
			prg.inicio();
		}).start();
	}

}
