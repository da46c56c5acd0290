package common.io.url;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class UrlAllowListTest {

  @Test
  void listedFolderAllowsOnlyPathsBelowIt() {
    UrlAllowList list = new UrlAllowList(Arrays.asList("/data/reports", "https://*"));
    assertTrue(list.isAllowed("/data/reports/a.ozr"));
    assertFalse(list.isAllowed("/data/reportsX/a.ozr"));
    assertFalse(list.isAllowed("/data/reports/../secret/a.ozr"));
    assertTrue(list.isAllowed("https://example.org/x.png"));
    assertFalse(list.isAllowed("http://example.org/x.png"));
  }
}
