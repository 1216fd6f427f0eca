/*
 * Runs a flow: an ordered list of component executors that read and write named values in a shared
 * LFlowParam. The flow is either defined inline in the XML element or referenced by module and
 * flow name, in which case it is loaded on every execution. execute copies the configured inputs
 * into the param and hands the component list and an id-to-index map to executeAtomic.
 * executeAtomic runs the components in order, jumps on switch results and stops at end or error
 * components. execute then gathers the configured outputs from the param into a map. A nested flow
 * reports its error through getErrorObj, which the enclosing executeAtomic reads right after
 * calling execute.
 */
package com.tordevo.plugin.flow2.service.impl;

import com.tordevo.plugin.flow2.consts.LFlowConst;
import com.tordevo.plugin.flow2.entity.LAtoFlowInfo;
import com.tordevo.plugin.flow2.entity.LFlowError;
import com.tordevo.plugin.flow2.entity.LFlowParam;
import com.tordevo.plugin.flow2.service.IFlowAtoService;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class LAtoFlowExecutor implements IFlowAtoService
{
    private static final long serialVersionUID = -4634837321999899402L;
    private String id;

    // flow components
    private List<IFlowAtoService> flowAtoExecutorList = new ArrayList<IFlowAtoService>();

    // flow output
    private List<String> outputNames = new ArrayList<String>();
    /**
     * Parallel to outputNames: index i holds the expression for output i here and its value source
     * in outputTypes.
     */
    private List<String> outputValues = new ArrayList<String>();
    private List<Integer> outputTypes = new ArrayList<Integer>();

    // flow input
    private List<String> inputNames = new ArrayList<String>();
    /**
     * Parallel to inputNames and filled in the same loop in loadConfig, so the three input lists
     * always have equal length.
     */
    private List<String> inputValues = new ArrayList<String>();
    private List<Integer> inputTypes = new ArrayList<Integer>();

    // refFlow
    private String refModule;
    /**
     * When refFlow is non-empty, execute loads the flow by refModule and refFlow on every call
     * instead of using the inline lists.
     */
    private String refFlow;

    // switchComp id-index
    private Map<String, Integer> flowAtoIndexMap = null;

    // flowError
    private LFlowError errorObj = null;

    @Override
    public void loadConfig(Element ele)
    {
        id = ele.attributeValue("id");

        // With refFlow set, only refModule and the inputs are read here; components and outputs
        // come from the referenced flow at execution time.
        refFlow = ele.attributeValue("refFlow");
        if (StringUtil.isNotNull(refFlow))
        {
            refModule = ele.attributeValue("refModule");
        }
        else
        {
            LAtoFlowInfo.loadConfig(ele, flowAtoExecutorList, outputNames, outputValues, outputTypes);
        }

        List<Element> inputEles = ele.elements("input");
        if (ListUtil.isNotNull(inputEles))
        {
            Element inputEle = null;
            for (int i = 0; i < inputEles.size(); i++)
            {
                inputEle = inputEles.get(i);

                inputNames.add(inputEle.attributeValue("name"));
                inputValues.add(inputEle.getTextTrim());
                // A source that parses to 0 falls back to VALUESOURCE_VARIABLE.
                int source = StringUtil.getInteger(inputEle.attributeValue("source"));
                if (source == 0)
                {
                    source = LFlowParam.VALUESOURCE_VARIABLE;
                }
                inputTypes.add(source);
            }
        }
    }

    /**
     * Runs the components in list order and returns the first LFlowError produced by an error
     * component or a nested flow. It returns null when the list ends, an end component runs, an
     * error component yields no LFlowError, or a switch result matches no component id. When the
     * list holds a switch component, flowAtoIndexMap must map component ids to their positions in
     * flowAtoExecutorList.
     */
    public static LFlowError executeAtomic(LFlowParam param, List<IFlowAtoService> flowAtoExecutorList,
            Map<String, Integer> flowAtoIndexMap)
    {
        if (ListUtil.isNotNull(flowAtoExecutorList))
        {
            IFlowAtoService atoService = null;
            LFlowParam tmpParam = null;
            for (int i = 0; i < flowAtoExecutorList.size(); i++)
            {
                atoService = flowAtoExecutorList.get(i);

                tmpParam = param;
                // Nested flows run against a sub-param named "flow:" plus their id, so their
                // inputs are read from that scope; every other component shares the caller's
                // param.
                if (atoService instanceof LAtoFlowExecutor)
                {
                    tmpParam = param.createSubParam(new StringBuilder("flow:").append(atoService.getCompId())
                            .toString());
                }

                // Switch, end and error results are never stored in the param; only nested flows
                // and other components store theirs.
                Object atoResult = atoService.execute(tmpParam);
                if (atoService instanceof LAtoSwtichExecutor)
                {
                    String swtichResult = atoResult == null ? "" : atoResult.toString();
                    if (flowAtoIndexMap.containsKey(swtichResult))
                    {
                        // Subtracting one offsets the loop's i++, so the next component run is the
                        // switch target. Example: for the list [a, sw, b, c] with sw returning
                        // "c", the map gives 3, i becomes 2, the loop moves to 3 and b is skipped.
                        // A target earlier in the list makes the loop run those components again.
                        i = flowAtoIndexMap.get(swtichResult) - 1;
                    }
                    else
                    {
                        // An unknown switch result ends the flow without an error.
                        return null;
                    }
                }
                else if (atoService instanceof LAtoEndExecutor)
                {
                    return null;
                }
                else if (atoService instanceof LAtoErrorExecutor)
                {
                    // The error component's result is returned only when it is an LFlowError;
                    // anything else stops the flow with null.
                    if (atoResult == null || !(atoResult instanceof LFlowError))
                    {
                        return null;
                    }
                    else
                    {
                        return (LFlowError) atoResult;
                    }
                }
                else if (atoService instanceof LAtoFlowExecutor)
                {
                    // The nested flow's execute keeps its error in a field instead of returning
                    // it, so the error is read here right after the call.
                    LFlowError errorObj = ((LAtoFlowExecutor) atoService).getErrorObj();
                    if (errorObj != null)
                    {
                        return errorObj;
                    }
                    if (StringUtil.isNotNull(atoService.getCompId()) && atoResult != null)
                    {
                        // The nested flow's output map is stored in the outer param under the
                        // flow's id, not in the sub-param it ran in.
                        param.setValue(atoService.getCompId(), atoResult);
                    }
                }
                else
                {
                    // other atoService
                    if (StringUtil.isNotNull(atoService.getCompId()) && atoResult != null)
                    {
                        // Storing under the component id lets later components read the result;
                        // null results and components without an id leave the param unchanged.
                        param.setValue(atoService.getCompId(), atoResult);
                    }
                }

            }

            return null;
        }
        else
        {
            return null;
        }
    }

    @Override
    public Object execute(LFlowParam param)
    {
        List<IFlowAtoService> flowAtoExecutorList = null;
        List<String> outputNames = null;
        List<String> outputValues = null;
        List<Integer> outputTypes = null;

        // Inline flows build the id-to-index map once and keep it in the field; referenced flows
        // rebuild it on every call because their component list is loaded fresh each time.
        boolean loadCompMap = true;

        if (StringUtil.isNotNull(refFlow))
        {
            flowAtoExecutorList = new ArrayList<IFlowAtoService>();
            outputNames = new ArrayList<String>();
            outputValues = new ArrayList<String>();
            outputTypes = new ArrayList<Integer>();

            // If the referenced flow cannot be loaded, the lists stay empty, so no component runs
            // and no output value is read.
            LAtoFlowInfo atoFLowInfo = LFlowConst.loadAtoFlow(refModule, refFlow);
            if (atoFLowInfo != null)
            {
                atoFLowInfo.copyInfo(flowAtoExecutorList, outputNames, outputValues, outputTypes);
            }
        }
        else
        {
            flowAtoExecutorList = this.flowAtoExecutorList;
            outputNames = this.outputNames;
            outputValues = this.outputValues;
            outputTypes = this.outputTypes;

            if (flowAtoIndexMap != null)
            {
                loadCompMap = false;
            }
        }

        if (loadCompMap)
        {
            flowAtoIndexMap = new HashMap<String, Integer>();
            if (ListUtil.isNotNull(flowAtoExecutorList))
            {
                for (int i = 0; i < flowAtoExecutorList.size(); i++)
                {
                    if (StringUtil.isNotNull(flowAtoExecutorList.get(i).getCompId()))
                    {
                        // When two components share an id, the later index wins because put
                        // overwrites.
                        flowAtoIndexMap.put(flowAtoExecutorList.get(i).getCompId(), i);
                    }
                }
            }
        }

        if (ListUtil.isNotNull(inputNames))
        {
            for (int i = 0; i < inputNames.size(); i++)
            {
                // Each input is resolved by its source type and written back under its input name
                // before any component runs.
                Object value = param.getValue(inputTypes.get(i), inputValues.get(i));
                param.setValue(inputNames.get(i), value);
                param.log(new StringBuilder("flow:").append(id).toString(),
                        String.format("[input] %s=%s", inputNames.get(i), value));
            }
        }

        // Kept in the field so that an enclosing flow can read it through getErrorObj after this
        // call returns.
        errorObj = executeAtomic(param, flowAtoExecutorList, flowAtoIndexMap);

        Map<String, Object> outputMap = new HashMap<String, Object>();
        if (ListUtil.isNotNull(outputNames))
        {
            for (int i = 0; i < outputNames.size(); i++)
            {
                // Outputs are read after the components finish, so they see every value the
                // components wrote into the param.
                Object value = param.getValue(outputTypes.get(i), outputValues.get(i));
                outputMap.put(outputNames.get(i), value);
                param.log(new StringBuilder("flow:").append(id).toString(),
                        String.format("[output] %s=%s", outputNames.get(i), value));
            }

            return outputMap;
        }
        else
        {
            return null;
        }

    }

    @Override
    public String getCompId()
    {
        return this.id;
    }

    /**
     * Holds the error from the most recent execute call, or null; each call overwrites it.
     */
    public LFlowError getErrorObj()
    {
        return errorObj;
    }

}
