/*
 * Holds a GenerationRequest, and generate checks that the request, its source path and its package
 * name are non-null, returning at the first null.
 */
package delicacy.generator;

public class BaseBeanGenerator {
    
    private GenerationRequest request;
    
    public void generate(){
        if(request==null){
            return;
        }
        
        if(request.getSourcePath()==null){
            return;
        }
        
        if(request.getPackageName()==null){
            return;
        }        
    }

    public GenerationRequest getRequest() {
        return request;
    }

    public void setRequest(GenerationRequest request) {
        this.request = request;
    }
}
