// Stand-in for Brigadier's CommandDispatcher (stand-in host, see README).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
	private final Map<String, LiteralCommandNode<S>> roots = new LinkedHashMap<>();

	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> node = command.build();
		LiteralCommandNode<S> existing = roots.get(node.getLiteral());
		if (existing == null) {
			roots.put(node.getLiteral(), node);
			return node;
		}
		existing.merge(node);
		return existing;
	}

	/** Runs a command line such as "worldly" (words separated by spaces, an optional leading slash). */
	public int execute(String input, S source) throws CommandSyntaxException {
		// Brigadier itself does not strip a slash and also matches argument nodes; this stub drops
		// one leading slash and matches literal words only.
		String line = input.startsWith("/") ? input.substring(1) : input;
		String[] words = line.trim().split(" +");
		Map<String, LiteralCommandNode<S>> level = roots;
		LiteralCommandNode<S> node = null;
		for (String word : words) {
			node = level.get(word);
			if (node == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
			level = node.getChildren();
		}
		if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
		return node.getCommand().run(new CommandContext<>(source, input));
	}
}
