/*
 * Request body whose only content is a public orderIds list, which callers set directly.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

public class DiDiBillsListRequest extends BaseModel {
      public List<String> orderIds;
}
