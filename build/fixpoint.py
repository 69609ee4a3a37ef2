#!/usr/bin/env python3
"""Usage: python3 build/fixpoint.py [LISTFILE]   (after one `mvn generate-sources`)
Finds the largest set of the tree's Java files (src/main/java + stubs, or those in LISTFILE plus stubs) that
compiles together: javac (class path: Maven deps + target/classes + generated R), drop files with errors,
repeat. Prints the compiling files (paths relative to the repo root) to stdout; the full javac errors of
every round go to a temporary file (path printed on stderr)."""
import subprocess, sys, re, os, tempfile
root=os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
cpfile=root+'/target/classpath.txt'
if not os.path.exists(cpfile):
    subprocess.run(['mvn','-q','-B','dependency:build-classpath','-Dmdep.outputFile='+cpfile,'-Dmdep.includeScope=test'],cwd=root,check=True)
cp=open(cpfile).read().strip()+':'+root+'/target/classes'
def walk(d):
    r=[]
    for dp,_,fs in os.walk(root+'/'+d):
        r+=[os.path.relpath(os.path.join(dp,x),root) for x in fs if x.endswith('.java')]
    return r
if len(sys.argv)>1:
    files=[l.strip() for l in open(sys.argv[1]) if l.strip()]
    files=[f if f.startswith(('src/','stubs/')) else 'src/main/java/'+f for f in files]+walk('stubs')
else:
    files=walk('src/main/java')+walk('stubs')
files=sorted(set(files))
gen=walk('target/generated-sources/r')
tmp=tempfile.mkdtemp(prefix='fixpoint-')
errpath=tmp+'/errors.txt'; errlog=open(errpath,'w')
cur=list(files)
while cur:
    out=tmp+'/out'; subprocess.run(['rm','-rf',out]); os.makedirs(out)
    open(tmp+'/args','w').write('\n'.join(root+'/'+f for f in cur+gen))
    r=subprocess.run(['javac','-nowarn','-encoding','UTF-8','-processorpath',[p for p in cp.split(':') if 'lombok' in p][0],'-Xmaxerrs','100000','-d',out,'-cp',cp,'-sourcepath',root+'/build/empty','@'+tmp+'/args'],capture_output=True,text=True)
    errlog.write(r.stderr); errlog.flush()
    if r.returncode==0: break
    bad=set(os.path.relpath(b,root) for b in re.findall(r'^(/\S+?\.java):\d+: error', r.stderr, re.M))
    if not bad or any('generated-sources' in b for b in bad):
        print(r.stderr[:3000], file=sys.stderr); break
    n=len(cur); cur=[f for f in cur if f not in bad]
    print(f'dropped {n-len(cur)}, {len(cur)} left', file=sys.stderr)
badstubs=[f for f in files if f.startswith('stubs/') and f not in cur]
if badstubs: print('STUB FILES WITH ERRORS (they break the Maven build):', *badstubs, sep='\n  ', file=sys.stderr)
print('errors of every round:', errpath, file=sys.stderr)
print('\n'.join(cur))
