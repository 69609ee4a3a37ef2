#!/usr/bin/env python3
"""Usage: python3 build/include.py FILE...  or  python3 build/include.py --from LIST
Removes the given files (paths relative to repo root or to src/main/java) from pom.xml's excludes, under a lock."""
import sys, fcntl, os
root=os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
args=sys.argv[1:]
if args and args[0]=='--from': args=[l.strip() for l in open(args[1]) if l.strip()]
names=set(a.replace('src/main/java/','',1) for a in args if not a.startswith('stubs/'))
with open(root+'/target/pom.lock','w') as lk:
    fcntl.flock(lk, fcntl.LOCK_EX)
    lines=open(root+'/pom.xml').read().split('\n')
    out=[l for l in lines if not (l.strip().startswith('<exclude>') and l.strip()[9:-10] in names)]
    open(root+'/pom.xml','w').write('\n'.join(out))
    print('removed', len(lines)-len(out), 'excludes;', sum(1 for l in out if l.strip().startswith('<exclude>')), 'left')
