/*
 * One rendering step: a renderer filter type plus its named parameter values.
 */
package unnamed;

import com.calmedex.piprender.renderengine.filters.ImageFilterFactory;

import java.util.HashMap;

public class FilterStep {
    public ImageFilterFactory.TYPE type;

    public HashMap<String, Object> params = new HashMap<String, Object>();
}
