/*
 * Picks letters that are not in a given word, to be offered alongside its letters. It starts from
 * the alphabet minus the word's letters. When at least three remain, it applies four letter-pair
 * rules in random order, each giving the missing partner of a pair of which only one letter
 * occurs. If fewer than two letters result, it tops up with random remaining letters.
 */
package com.galteren.android.core.newdesign.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class EcDistractorLetterGenerator {
    private static final int DISTRACTOR_MINIMUM = 2;
    private static final int DISTRACTOR_MAXIMUM = 3;

    private enum Rule {
        CK_RULE,
        EA_RULE,
        ZS_RULE,
        YI_RULE,
    }

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public String generateDistractorLetters(String correctLetters) {
        StringBuffer availableDistractorLetters = new StringBuffer();
        // Example: "cat" leaves 23 candidates. CK gives K, EA gives E, and ZS and YI give nothing,
        // so the result is KE or EK and no top-up is needed.
        String allPossibleCandidates = getDistractorCandidates(correctLetters, LETTERS);

        // With fewer than three candidates, the remaining letters are returned as they are. Each
        // rule adds at most one letter and the eight pair letters are distinct, so the loop yields
        // at most three letters with no repeats.
        if (allPossibleCandidates.length() >= DISTRACTOR_MAXIMUM) {
            List<Rule> rules = new ArrayList<Rule>();
            for (Rule r : Rule.values()) {
                rules.add(r);
            }

            while (rules.size() > 0 && availableDistractorLetters.length() < DISTRACTOR_MAXIMUM) {
                Random rand = new Random();
                int randomIndex = rand.nextInt(rules.size());

                availableDistractorLetters.append(applyRule(rules.get(randomIndex), correctLetters));
                rules.remove(randomIndex);
            }

            // Asks for two random letters not already chosen, so one rule letter plus the top-up
            // gives three, and no rule letters gives two.
            if (availableDistractorLetters.length() < DISTRACTOR_MINIMUM) {
                String validDistractorLetters = getRandomLetters(allPossibleCandidates, availableDistractorLetters.toString(), DISTRACTOR_MINIMUM);
                availableDistractorLetters.append(validDistractorLetters);
            }

            allPossibleCandidates = availableDistractorLetters.toString();
        }

        return allPossibleCandidates;
    }

    private String getDistractorCandidates(String header, String distractorCandidates) {
        // Uppercasing matches the candidate alphabet; characters outside A to Z never match and
        // are ignored.
        char[] characters = header.toUpperCase(Locale.US).toCharArray();

        for (int i = 0; i < header.length(); i++) {
            String charAsString = String.valueOf(characters[i]);
            if (distractorCandidates.contains(charAsString)) {
                distractorCandidates = distractorCandidates.replace(charAsString, "");
            }
        }
        return distractorCandidates;
    }

    /**
     * Each drawn letter is removed from the pool whether kept or not, so no letter repeats. The
     * loop ends once the pool is empty, even if fewer than desiredLength letters were found.
     */
    private String getRandomLetters(String candidateLetters, String invalidLetters, int desiredLength) {
        StringBuffer result = new StringBuffer();
        String letters = candidateLetters;

        while (result.length() < desiredLength && letters.length() > 0) {
            Random rand = new Random();
            int randomIndex = rand.nextInt(letters.length());
            String aLetter = String.valueOf(letters.charAt(randomIndex));

            if (!invalidLetters.contains(aLetter)) {
                result.append(aLetter);
            }

            letters = letters.replace(aLetter, "");
        }

        return result.toString();
    }


    private String applyRule(Rule rule, String correctLetters) {
        String result = "";
        correctLetters = correctLetters.toUpperCase(Locale.US);

        switch (rule) {
            case CK_RULE:
                result = getUnavailableLetterCounterpart(correctLetters, "C", "K");
                break;
            case EA_RULE:
                result = getUnavailableLetterCounterpart(correctLetters, "E", "A");
                break;
            case ZS_RULE:
                result = getUnavailableLetterCounterpart(correctLetters, "Z", "S");
                break;
            case YI_RULE:
                result = getUnavailableLetterCounterpart(correctLetters, "Y", "I");
                break;
        }
        return result;
    }

    // Returns the counterpart letter that is missing when only one of the pair occurs in the text
    private String getUnavailableLetterCounterpart(String correctLetters, String counterpartA, String counterPartB) {
        String result = "";

        // When both letters or neither occur, the empty string is returned and the rule adds
        // nothing.
        if (correctLetters.contains(counterpartA) && !correctLetters.contains(counterPartB)) {
            result = counterPartB;
        } else if (correctLetters.contains(counterPartB) && !correctLetters.contains(counterpartA)) {
            result = counterpartA;
        }

        return result;
    }
}
