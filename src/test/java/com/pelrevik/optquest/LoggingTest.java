/*
 * Runs a small model with the setup log (XML) and the solution log (CSV) switched on, then parses
 * both files back. run opens both logs before Optimize and closes them afterwards, so the files
 * are complete when read, and it maps each CSV data line to the header's column names. The tests
 * check model elements and settings in the XML, and one row per completed iteration whose columns
 * agree with the model's formulas. They also check how rows that break a requirement are marked,
 * and that commands issued after Optimize are added to the setup log.
 */
package com.pelrevik.optquest;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/** Job 17: LogSetup writes the model and later commands as XML, LogSolutions one CSV row per evaluated solution. */
class LoggingTest {
    /**
     * JUnit supplies a fresh directory for each test, so the fixed file names used by different
     * tests do not collide.
     */
    @TempDir Path dir;

    /** Maximize 2x + y over integers 0..5 with x + y <= 6 (optimum x=5, y=1, value 11); out = 10x. */
    static class Model extends COptQuestOptimization {
        final COptQuestIntegerVariable x = new COptQuestIntegerVariable("x", 0, 5);
        final COptQuestIntegerVariable y = new COptQuestIntegerVariable("y", 0, 5);
        /**
         * A user-controlled variable is set by Evaluate, not by the search; it gets its own CSV
         * column and counts as the third DecisionVariable in the XML.
         */
        final COptQuestUserControlledVariable out = new COptQuestUserControlledVariable("out");
        /**
         * The ampersand in the name must be escaped in the XML; parsing succeeds and the Name text
         * reads back as "profit & loss" only if it is.
         */
        final COptQuestUserControlledObjective f = new COptQuestUserControlledObjective("profit & loss");

        Model() throws COptQuestException {
            AddVariable(x);
            AddVariable(y);
            AddVariable(out);
            COptQuestLEConstraint cap = new COptQuestLEConstraint("cap", 6);
            cap.AddVariable(x, 1);
            cap.AddVariable(y, 1);
            AddConstraint(cap);
            f.SetMaximize();
            AddObjective(f);
            SetMaximumIterations(30);
            SetRandomSeed(7);
        }

        @Override
        public void Evaluate(COptQuestSolution s) throws COptQuestException {
            if (s == null) return;
            s.SetVariableValue(out, 10 * s.GetVariableValue(x));
            s.SetObjectiveValue(f, 2 * s.GetVariableValue(x) + s.GetVariableValue(y));
        }
    }

    /** Runs the model with both logs on; returns the CSV data rows keyed by the header's column names. */
    static List<Map<String, String>> run(Model m, Path xml, Path csv) throws Exception {
        m.LogSetup(xml.toString());
        m.LogSolutions(csv.toString());
        m.Optimize();
        m.CloseLogSetupFile();
        m.CloseSolutionLog();
        List<String> lines = Files.readAllLines(csv);
        // The column header is the comment line starting "#New best"; the limit -1 keeps trailing
        // empty cells, so the columns stay aligned with data lines whose last cells are empty.
        String[] header = lines.stream().filter(l -> l.startsWith("#New best")).findFirst().orElseThrow().split(",", -1);
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines) {
            // Skips blank lines, other comment lines and the line starting "Iterations", leaving
            // only solution rows.
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("Iterations")) continue;
            String[] cells = line.split(",", -1);
            Map<String, String> row = new HashMap<>();
            // Extra cells beyond the header, or header names beyond the cells, are dropped instead
            // of throwing.
            for (int i = 0; i < header.length && i < cells.length; i++) row.put(header[i].trim(), cells[i]);
            rows.add(row);
        }
        return rows;
    }

    static double num(Map<String, String> row, String col) {
        return Double.parseDouble(row.get(col));
    }

    /**
     * Collects the trimmed text of every element with the tag, so set comparisons ignore repeats
     * and order.
     */
    static Set<String> texts(Document doc, String tag) {
        Set<String> out = new HashSet<>();
        for (int i = 0; i < doc.getElementsByTagName(tag).getLength(); i++)
            out.add(doc.getElementsByTagName(tag).item(i).getTextContent().trim());
        return out;
    }

    @Test
    void setupIsWellFormedXmlAndEachSolutionIsOneCsvRow() throws Exception {
        Model m = new Model();
        Path xml = dir.resolve("setup.xml"), csv = dir.resolve("solutions.csv");
        List<Map<String, String>> rows = run(m, xml, csv);

        COptQuestSolution best = m.GetBestSolution();
        assertEquals(5, best.GetVariableValue(m.x), 1e-9);
        assertEquals(1, best.GetVariableValue(m.y), 1e-9);

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.toFile());
        assertEquals("OptQuestProblem", doc.getDocumentElement().getTagName());
        // Three decision variables: x, y and the user-controlled out.
        assertEquals(3, doc.getElementsByTagName("DecisionVariable").getLength());
        assertTrue(texts(doc, "Name").containsAll(List.of("x", "y", "out", "cap", "profit & loss")));
        assertEquals(Set.of("Maximize"), texts(doc, "ObjectiveDirection"));
        assertEquals(Set.of("30"), texts(doc, "MaximumIterations"));

        assertEquals(m.GetNumberofCompletedIterations(), rows.size());
        Set<String> iterations = new HashSet<>();
        for (Map<String, String> r : rows) {
            assertTrue(iterations.add(r.get("Iteration")), "one row per solution");
            assertEquals(2 * num(r, "x") + num(r, "y"), num(r, "Objective"), 1e-9);
            // The cap column holds the constraint's left-hand side x + y for that row.
            assertEquals(num(r, "x") + num(r, "y"), num(r, "cap"), 1e-9);
            assertEquals(10 * num(r, "x"), num(r, "out"), 1e-9);
        }
        // The last row whose "#New best" cell has a star is the final improvement; its objective
        // must be the optimum 2*5 + 1 = 11.
        Map<String, String> lastBest = rows.stream().filter(r -> r.get("#New best").contains("*"))
                .reduce((a, b) -> b).orElseThrow();
        assertEquals(11, num(lastBest, "Objective"), 1e-9);
    }

    @Test
    void requirementColumnsFlagInfeasibleRowsAndSettingsAreLogged() throws Exception {
        Model m = new Model();
        m.AddConstraint(new COptQuestStringConstraint("req", "out <= 30"));
        m.SetMaximumTime(100);
        m.SetUseReplications(true);
        m.SetMinimumReplications(2);
        m.SetMaximumReplications(3);
        Path xml = dir.resolve("setup.xml"), csv = dir.resolve("solutions.csv");
        List<Map<String, String>> rows = run(m, xml, csv);

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.toFile());
        assertEquals(Set.of("out <= 30"), texts(doc, "Equation"));
        assertEquals(Set.of("100"), texts(doc, "MaximumTime"));
        assertEquals(Set.of("2"), texts(doc, "MinimumReplications"));
        assertEquals(Set.of("3"), texts(doc, "MaximumReplications"));

        boolean sawInfeasible = false;
        for (Map<String, String> r : rows) {
            // The requirement column holds the value of out, which Evaluate sets to 10x.
            assertEquals(num(r, "out"), num(r, "req"), 1e-9);
            boolean infeasible = num(r, "req") > 30;
            sawInfeasible |= infeasible;
            // Feasible reads "infeas" exactly when out exceeds 30, that is when x >= 4, and is
            // empty otherwise.
            assertEquals(infeasible ? "infeas" : "", r.get("Feasible"));
        }
        assertTrue(sawInfeasible);
        assertEquals(3, m.GetBestSolution().GetVariableValue(m.x), 1e-9); // out <= 30 caps x at 3: best 2*3 + 3 = 9
    }

    @Test
    void commandsAfterTheRunAreLoggedWithTheirParameters() throws Exception {
        Model m = new Model();
        Path xml = dir.resolve("setup.xml");
        m.LogSetup(xml.toString());
        m.SetMaximumIterations(10);
        m.Optimize();
        m.SetAdditionalIterations(5);
        m.ContinueOptimize();
        m.CloseLogSetupFile();

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.toFile());
        // Commands after the first run are logged as elements with a Type child, and
        // SetAdditionalIterations carries its parameter 5 as AdditionalIterations.
        assertTrue(texts(doc, "Type").containsAll(Set.of("SetAdditionalIterations", "ContinueOptimize")));
        assertEquals(Set.of("5"), texts(doc, "AdditionalIterations"));
    }
}
