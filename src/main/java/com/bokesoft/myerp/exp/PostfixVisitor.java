/*
 * Renders a formula tree into one shared StringBuffer by recursing from visit: each inner node
 * writes its operator or name, then its children, separated by commas, inside parentheses.
 */
package com.bokesoft.myerp.exp;

/** Prints a parsed formula in prefix-call form: +(N_1,V_a), F_int(N_1.1), getprop(C_Code). */
public class PostfixVisitor {
	public Object visit(ASTRoot node, StringBuffer data) {
		print(node.exp, data);
		return data;
	}

	private void print(Node n, StringBuffer b) {
		switch (n.kind) {
		// Leaf kinds return early, so they never get parentheses, even if they have children.
		case 'N': case 'C': case 'V': case 'B':
			b.append(n.kind).append('_').append(n.text);
			return;
		case 'O': b.append(n.text); break;
		case 'U': b.append('-'); break;
		case 'F': case 'S': b.append(n.kind).append('_').append(n.text); break;
		default: b.append(n.text.toLowerCase());
		}
		b.append('(');
		for (int i = 0; i < n.kids.length; i++) {
			if (i > 0) {
				b.append(',');
			}
			print(n.kids[i], b);
		}
		b.append(')');
	}
}
