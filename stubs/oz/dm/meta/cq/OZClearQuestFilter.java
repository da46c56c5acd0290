package oz.dm.meta.cq;

import oz.dm.meta.OZAbstractComponent;

/** Stand-in: an element of a ClearQuest set (see OZClearQuestStore), kept as read. */
public class OZClearQuestFilter extends OZAbstractComponent {
}
