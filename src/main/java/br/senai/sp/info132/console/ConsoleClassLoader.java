/*
 * Loads classes by name, first through the system class loader and otherwise from a ".class" file
 * under a given directory. Bytes read from the file are turned into a class with defineClass,
 * optionally resolved, and cached. Later requests for the same name come from the cache.
 */
package br.senai.sp.info132.console;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ConsoleClassLoader extends ClassLoader{

	private String classpath;
	/**
	 * Holds only classes this loader defined from files; classes found by the system loader are
	 * not stored here.
	 */
	private Map<String,Class<?>> classes = new HashMap<>();
	
	public ConsoleClassLoader(String classpath) {
		this.classpath = classpath;
	}
	
	@SuppressWarnings("resource")
	@Override
	public synchronized Class<?> loadClass(String nomeClass, boolean resolve) throws ClassNotFoundException {
		Class<?> cls = classes.get(nomeClass); 
		if ( cls != null ) {
			return cls;
		}

		try {
			
			// Delegates first, so platform classes and anything on the application classpath never
			// come from the directory.
			cls = super.findSystemClass(nomeClass);
			
			return cls;
			
		} catch (ClassNotFoundException ex) {
			
			byte[] classData = getClassImplFromFile(nomeClass);
			
			if (classData == null) {
				throw new ClassNotFoundException("Falha na carga da Classe");
			}

			// Passing null as protection domain gives the class the default domain.
			cls = defineClass(nomeClass, classData, 0, classData.length, null);

			if (resolve) {
				resolveClass(cls);
			}
			
			classes.put(nomeClass, cls);
			
			return cls;

		}
		
	}
	
	private byte[] getClassImplFromFile(String nomeClass) throws ClassNotFoundException {
		
		final String fileSeparator = System.getProperty("file.separator");
		
		// For example, classpath "/home/x/bin" and name "a.b.C" with separator "/" give
		// "/home/x/bin/a/b/C.class".
		String nomeArquivo = classpath + fileSeparator + nomeClass.replace(".", fileSeparator ) + ".class"; 
		
		try (FileInputStream fis = new FileInputStream(nomeArquivo)) {
			// Sizes the array from available() and fills it with a single read call.
			byte[] classData = new byte[fis.available()];
			fis.read(classData);
			return classData;
			
		} catch (FileNotFoundException ex) {
			throw new ClassNotFoundException("Programa não encontrado: " + nomeClass);
		} catch (IOException e) {
			throw new ClassNotFoundException("Erro na leitura do programa" + nomeArquivo);
		}
		
	}	
	
}
