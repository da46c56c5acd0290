package oz.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A data band under a Gantt chart (reports/ganttband.ozr: the chart of three tasks in the header
 * band of the data band "Rows", which lists the task names), exported through the command line; with
 * 25 tasks (reports/ganttbandlong.ozr) the chart runs on over the next page and the rows follow it.
 */
class GanttBandTest {

    @Test
    void listsDataBandRowsBelowGanttChart(@TempDir Path dir) throws Exception {
        ReportElementTest.export("/reports/ganttband.ozr", "txt", dir);
        List<String> lines = Files.readAllLines(dir.resolve("out.txt"));
        // the chart's rows, each task's dates on the line of its plan or result row
        assertTrue(lines.contains("Dig\tPlan\t2024-03-01\t2024-03-04"), lines.toString());
        // then the data band, a task a line, under the chart (not on the line of its month title)
        assertEquals(List.of("Dig", "Pour", "Frame"), lines.subList(lines.size() - 3, lines.size()));
    }

    @Test
    void continuesGanttChartOnNextPage(@TempDir Path dir) throws Exception {
        ReportElementTest.export("/reports/ganttbandlong.ozr", "pdf", dir);
        List<List<String>> tasks = new ArrayList<>(); // the task names of each page, top to bottom
        for (String page : ReportElementTest.pdfText(dir).split("\f")) {
            tasks.add(page.lines().filter(l -> l.matches("T\\d+")).collect(Collectors.toList()));
        }
        // page 1: the chart's first 17 tasks; page 2: the other 8, then the data band's rows
        List<String> page2 = Stream.concat(names(18, 25).stream(), names(1, 18).stream()).collect(Collectors.toList());
        assertEquals(List.of(names(1, 17), page2, names(19, 25)), tasks);
    }

    private static List<String> names(int from, int to) {
        return IntStream.rangeClosed(from, to).mapToObj(i -> "T" + i).collect(Collectors.toList());
    }
}
