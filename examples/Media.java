import br.senai.sp.info132.console.Programa;

/**
 * Exemplo de programa do aluno: lê o nome, a turma e as notas, e escreve a média.
 */
public class Media extends Programa {

	@Override
	public void inicio() {
		String nome = leTexto("Nome ");
		char turma = leCaracter("Turma ");
		Integer quantidade = leInteiro("Quantas notas ");
		Double soma = 0.0;
		for ( int i = 1; i <= quantidade; i++ ) {
			soma += leReal("Nota ", i, " ");
		}
		escrevaL("Aluno: ", nome, " turma ", turma);
		escreva("Média das ", quantidade, " notas: ");
		escrevaL(soma / quantidade);
	}

}
