/*
 * Turns a filter list into rule groups once, then answers for each request whether to block it.
 * shouldBlock lowercases the URL and the host and asks matchesAny about the blocking group, then
 * the exception group. matchesAny drops rules whose party or domain option does not fit the page
 * and hands the rest to matches. matches picks the start positions from the anchor, and the
 * recursive match walks the pattern from each one. The list returned by parseRules is the only
 * state, and it is passed back in on every call.
 */
package com.melrara.browser.adblock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filter-list (Adblock Plus syntax) rules for page requests. parseRules reads a list into two rule
 * groups: index 0 the blocking rules, index 1 the {@code @@} exceptions. Each rule is a String[]:
 * {anchor, pattern, party, domains}. anchor is "||" (host anchor), "|" (start of the URL) or "";
 * the pattern keeps {@code *} (any text) and {@code ^} (separator), and ends in "|" when anchored
 * at the URL's end; party is "third" or "first" for {@code $third-party} / {@code $~third-party},
 * else ""; domains is the {@code $domain=} value, else "". Element-hiding rules, comments and rules
 * with other options are skipped.
 */
public class AdBlockFilter {

    public static ArrayList<List<String[]>> parseRules(InputStream in) throws IOException {
        List<String[]> block = new ArrayList<>();
        List<String[]> allow = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // Comments (!), section headers ([...]) and element-hiding rules (## or #@#) hold no
            // URL pattern, so they are skipped before any option parsing.
            if (line.isEmpty() || line.startsWith("!") || line.startsWith("[")
                    || line.contains("##") || line.contains("#@#")) {
                continue;
            }
            List<String[]> target = block;
            if (line.startsWith("@@")) {
                target = allow;
                line = line.substring(2);
            }
            String party = "";
            String domains = "";
            // Only the last $ starts the options. Any option other than the three handled sets
            // known to false, and then the whole rule is dropped rather than applied without that
            // option. For example, "||ads.com^$third-party,domain=a.com|~b.a.com" gives party
            // "third" and domains "a.com|~b.a.com".
            int dollar = line.lastIndexOf('$');
            if (dollar >= 0) {
                boolean known = true;
                for (String option : line.substring(dollar + 1).split(",")) {
                    if (option.equals("third-party")) {
                        party = "third";
                    } else if (option.equals("~third-party")) {
                        party = "first";
                    } else if (option.startsWith("domain=")) {
                        domains = option.substring(7);
                    } else {
                        known = false;
                    }
                }
                if (!known) {
                    continue;
                }
                line = line.substring(0, dollar);
            }
            String anchor = "";
            if (line.startsWith("||")) {
                anchor = "||";
                line = line.substring(2);
            } else if (line.startsWith("|")) {
                anchor = "|";
                line = line.substring(1);
            }
            // A rule that is only an anchor, such as "||", has no pattern left and is dropped,
            // because an empty pattern would match every URL.
            if (line.isEmpty()) {
                continue;
            }
            // Only the pattern is lowercased, so that it meets the lowercased URL that shouldBlock
            // passes in.
            target.add(new String[]{anchor, line.toLowerCase(Locale.US), party, domains});
        }
        ArrayList<List<String[]>> rules = new ArrayList<>();
        rules.add(block);
        rules.add(allow);
        return rules;
    }

    /** True when a blocking rule matches the request and no exception rule does. */
    public static boolean shouldBlock(String host, String url, boolean thirdParty,
                                      ArrayList<List<String[]>> rules) {
        if (url == null || rules == null || rules.isEmpty()) {
            return false;
        }
        String lower = url.toLowerCase(Locale.US);
        String page = host == null ? "" : host.toLowerCase(Locale.US);
        // Index 0 must hold the blocking group. When only that one group is present, nothing
        // counts as an exception, and the exceptions are checked only after a blocking rule has
        // hit.
        return matchesAny(rules.get(0), page, lower, thirdParty)
                && (rules.size() < 2 || !matchesAny(rules.get(1), page, lower, thirdParty));
    }

    private static boolean matchesAny(List<String[]> group, String host, String url,
                                      boolean thirdParty) {
        for (String[] rule : group) {
            // Party "third" skips first-party requests and "first" skips third-party ones; an
            // empty party applies to both.
            if (rule[2].equals("third") && !thirdParty || rule[2].equals("first") && thirdParty) {
                continue;
            }
            if (!rule[3].isEmpty() && !domainApplies(rule[3], host)) {
                continue;
            }
            if (matches(rule[0], rule[1], url)) {
                return true;
            }
        }
        return false;
    }

    private static boolean domainApplies(String domains, String host) {
        boolean anyIncluded = false;
        boolean included = false;
        // Any excluded (~) name that matches the page host vetoes the rule at once. Otherwise the
        // rule applies when no plain name is listed or when one of them matches. A name matches
        // itself and its subdomains: with "a.com|~b.a.com", the host x.a.com applies, b.a.com and
        // c.b.a.com do not, and other.com does not.
        for (String d : domains.split("\\|")) {
            boolean not = d.startsWith("~");
            String name = not ? d.substring(1) : d;
            boolean hit = host.equals(name) || host.endsWith("." + name);
            if (not && hit) {
                return false;
            }
            if (!not) {
                anyIncluded = true;
                included |= hit;
            }
        }
        return !anyIncluded || included;
    }

    private static boolean matches(String anchor, String pattern, String url) {
        if (anchor.equals("|")) {
            return match(pattern, 0, url, 0);
        }
        if (anchor.equals("||")) {
            int start = url.indexOf("://");
            start = start < 0 ? 0 : start + 3;
            int end = start;
            while (end < url.length() && "/?#:".indexOf(url.charAt(end)) < 0) {
                end++;
            }
            for (int i = start; i < end; i++) {
                if ((i == start || url.charAt(i - 1) == '.') && match(pattern, 0, url, i)) {
                    return true;
                }
            }
            return false;
        }
        // Without an anchor, every start index is tried, up to and including the end of the URL.
        for (int i = 0; i <= url.length(); i++) {
            if (match(pattern, 0, url, i)) {
                return true;
            }
        }
        return false;
    }

    /** Matches pattern[p..] against a prefix of url[u..] (the whole rest when it ends in "|"). */
    private static boolean match(String pattern, int p, String url, int u) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            // A * tries each length of skipped text, shortest first, by recursing on the rest of
            // the pattern. This backtracking can take many calls when a pattern has several *
            // characters.
            if (c == '*') {
                for (int k = u; k <= url.length(); k++) {
                    if (match(pattern, p + 1, url, k)) {
                        return true;
                    }
                }
                return false;
            }
            // Only a | in the last position anchors the end of the URL; a | anywhere else is
            // compared as a plain character.
            if (c == '|' && p == pattern.length() - 1) {
                return u == url.length();
            }
            // A ^ matches the end of the URL without using up a character, or else one character
            // that is not a letter, digit, _, -, . or %. For example, "ads.com^" matches
            // "ads.com/x" and "ads.com" but not "ads.community".
            if (c == '^') {
                if (u == url.length()) {
                    p++;
                    continue;
                }
                char x = url.charAt(u);
                if (Character.isLetterOrDigit(x) || "_-.%".indexOf(x) >= 0) {
                    return false;
                }
            } else if (u >= url.length() || url.charAt(u) != c) {
                return false;
            }
            p++;
            u++;
        }
        return true;
    }
}
